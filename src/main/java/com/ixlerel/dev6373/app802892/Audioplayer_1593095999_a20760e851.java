/*
 * Shows one audio playlist with transport controls and hands playback to AudioService through a
 * bound connection and local broadcasts. onCreate either builds the playlist straight from
 * resource arrays or asks the playlist manager service to load the saved JSON copy, falling back
 * to expansion, and PlaylistManagerReceiver installs whatever comes back. When the player
 * connection comes up, the activity gives its playlist to the service or adopts the service's
 * matching one, then runs any pending auto-play. Shuffle and repeat modes are kept in shared
 * preferences and mirrored onto both playlists, while context menu actions cover track info
 * dialogs, sharing, caching and setting sounds behind permission prompts.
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

import java.io.File;
import java.io.IOException;

/**
 * Implements the click, row-click and row-context-menu listener interfaces so that every control
 * button, playlist row and row menu calls straight back into this activity; refreshPlaylistView
 * passes this instance to the adapter three times for exactly that reason.
 */
public class Audioplayer_1593095999_a20760e851 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabledByDefault = true;
    /**
     * Static, so one checker is shared by every instance; isParentReachable asks it whether this
     * screen can reach a parent under the "material" key.
     */
    private static AndromoActivity.ParentChecker themeChecker = new AndromoActivity.ParentChecker();
    /**
     * Set only from onToolbarSwatchReady when a real swatch colour arrives (anything but -1), and
     * then used as the background of the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitleText, stored even when the title view is missing. Several
     * places compare it against the no_track string to decide whether a real title is showing, and
     * it is saved and restored across recreation under "StatusText".
     */
    private String statusText;

    /**
     * Looked up once in onCreate and never null-checked afterwards in refreshPlaybackUi, the click
     * handlers or the broadcast receivers, so those paths rely on onCreate having run first.
     */
    protected RecyclerView playlistRecycler;
    /**
     * Used both to scroll to the saved row in restoreListPosition and to read the first fully
     * visible row in saveListPosition.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * All three receivers are registered with this local manager in onStart and unregistered from
     * it in onStop, so their broadcasts reach the screen only while it is started.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Filled in onServiceConnected and cleared in onDestroy; almost every playback action
     * null-checks it and falls back to local-only behaviour or does nothing while it is null.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Tracks the cache connection separately from serviceBound, which belongs to the player
     * connection.
     */
    private boolean cacheBound;
    /**
     * Null until cacheConnection connects. Download, delete and cancel actions in
     * onContextItemSelected call it directly when present and otherwise send an equivalent intent
     * to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and dropped in onStop so a background pass never outlives the started state of the
     * screen.
     */
    private Audioplayer_1593095999_a20760e851.PlaylistCacheSyncTask cacheSyncTask;

    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its sections and
     * onSaveInstanceState reads its scroll position, both only while showingTrackInfo is true.
     */
    private View trackInfoView;
    /**
     * Id handed to AppText.get when a share text comes out empty; it stays at -1 because nothing
     * in this class assigns it.
     */
    int sharePlaceholderId = -1;
    /**
     * Scroll offset of the track info text. It is reset to 0 for fresh info, captured from the
     * live view on save and reapplied by a posted scrollTo when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo fields hold the text of the track info dialog, filled by prepareTrackInfo or
     * restored from saved state; onPrepareDialog shows each section only when its text is
     * non-empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The row whose info is being fetched while progress dialog 3 is shown. It is saved as a
     * parcelable, so a recreated activity reopens dialog 3 and starts the lookup again.
     */
    AudioItem pendingAudioItem;
    /**
     * The background loader currently running for dialog 3; it is cancelled when that dialog is
     * cancelled or the activity is destroyed, and set to null as soon as its result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Path of the last live stream whose info lookup returned no stream data. isNewBadHtml
     * compares against it so that asking again for the same stream skips the network lookup and
     * shows empty info at once.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * gates the save in onStop and the reload in onRestart, and it survives recreation as
     * "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 starts once both the playlist and the service are present. onCreate
     * resets it to false, and both consumers clear it after acting.
     */
    private boolean pendingAutoPlay;
    /**
     * pendingRequestCode is the sound type being set (1 ringtone, 2 notification, 3 alarm) and
     * pendingRequestValue is the playlist row. They survive the permission prompts and the
     * settings screen, and -1 in either field means that no request is waiting.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestValue = -1;
    /**
     * Set when the framework asks for a retained instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Display rotation recorded once in onCreate, or -1 when no display is returned.
     */
    private int lastRotation = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is created lazily and reused, so each new message replaces the text of that toast
     * instead of a fresh one being made for every call.
     */
    private Toast toast = null;
    /**
     * accentTint colours active controls and defaultTint colours inactive indicators;
     * applyThemeColors recomputes both from the theme or from the toolbar swatch.
     */
    private int accentTint = 0xDFFFFFFF;
    private int defaultTint = 0xDFFFFFFF;

    /**
     * Binding guard: onStart binds only when neither flag is set, and onStop unbinds when either
     * is set, so a bind that was started but has not yet connected is still released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Menu item that shows expansion progress. It stays null until the menu is built, and it is
     * set back to null when the refresh action is removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show progress that came in before the menu existed;
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item at all; it is true for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; its own buttons and cancel set it false, and
     * onPrepareDialog fills the dialog only while it is true.
     */
    boolean showingTrackInfo;

    /**
     * The activity's own playlist. After connection or a load it may be replaced by the service's
     * instance when both describe the same playlist, so both sides then share index and state.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader currentMetadataTask;

    /**
     * These views are looked up lazily and cached; onStop drops seekBar and trackTitleView so they
     * are looked up again after the next start.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Feature switches for the row context menu. onItemContextMenu adds only the enabled entries,
     * and onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareInActionBar = true;
    /**
     * Next visibility that the blinker applies; the blinker flips it on each tick.
     */
    private boolean timeLabelVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted from loader callbacks
     * run there and can safely touch dialogs.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Row index taken from the "AutoPlayTrack" extra on a fresh start only; -1 means no auto-play,
     * and it is reset to -1 once consumed.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService; onStart binds with it and so can playTrackAt, and onStop
     * releases it.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and the service is read from its reference, so
            // audioService is null-checked below before any use.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Redraws the seek bar, times and buttons from the service's state before the playlist
            // is reconciled.
            refreshPlaybackUi();
            // If the service is already paused on this playlist, the current time label starts
            // blinking, exactly as a Paused broadcast would make it.
            if (audioService != null && isPlayingThisPlaylist()) {
                AudioService.PlaybackState ps = audioService.playbackState();
                if (ps == AudioService.PlaybackState.Paused) {
                    if (timeLabelBlinker != null) {
                        timeLabelBlinker.start();
                    }
                }
            }

            // Three cases: the service has no playlist or an empty one, so it receives ours; it
            // holds the same playlist, so we adopt its instance; or it holds another playlist,
            // which is left alone.
            if (playlist != null && audioService != null) {
                Playlist as = audioService.currentPlaylist();
                if (as == null || as.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Resetting startIndex and calling setStartPlaying(false) hands the playlist
                    // over without starting playback.
                    audioService.startIndex = 0;
                    audioService.setStartPlaying(false);
                } else {
                    if (playlist.isSamePlaylist(as)) {
                        // Adopting the service's instance means index, shuffle order and player
                        // state are read from one object from now on, and the adapter is switched
                        // to it so rows reflect the service.
                        playlist = as;
                        audioService.startIndex = 0;
                        audioService.setStartPlaying(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistRecycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(as);
                        }
                    }

                }
                // An explicit auto-play track takes precedence over pendingAutoPlay; either one is
                // consumed here and cleared so it cannot fire again on the next connection.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    // With no explicit track, pendingAutoPlay starts from the first row.
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }
            // The indicators are redrawn from the stored modes, which getShuffleMode and
            // getRepeatMode read before falling back to the playlist or the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only serviceBound is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService that exposes the cache service to the actions and the sync
     * task while it is connected.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // From this point isCachedFileAvailable and the context menu actions use the direct
            // service calls instead of sending intents.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared cache file is set first and then this screen's own cache file is merged
            // and deleted, in that order.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_a20760e851_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // A disconnect drops the metadata task reference along with the bound flag.
            currentMetadataTask = null;
        }
    };

    /**
     * Each tick applies timeLabelVisible and then flips it. Starting from false, the first tick
     * hides the current time, the next shows it, and so on, until showTimeLabel stops it and
     * forces the label visible.
     */
    private BlinkController timeLabelBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // The tick does nothing while the time view has not been looked up yet.
            if (currentTimeView != null) {
                int vis = timeLabelVisible ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(vis);
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Moves the seek bar and the current time once per call and schedules itself 1000 ms later
     * only while the service reports playing, so the loop ends by itself after a pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // A position of -1 from the service is treated as unknown and shown as "0:00"
                    // rather than formatted.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    // Posting on the seek bar ties the callback to that view; onStop sets seekBar
                    // to null, so a later run skips its body.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one row. Example: title "Intro", album "Live", artist "Trio" and
     * no year give "Intro (Live, Trio)", then a space and the path when the item has one. With no
     * title only the path is used, and the result is always passed through the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem ai) {
        // Stays empty for a null item or one with neither title nor path, in which case the format
        // string receives an empty argument.
        String nowPlaying = "";
        if (ai != null) {
            String title = ai.title;
            if (title != null && title.length() > 0) {
                String album, artist, year;
                album = ai.album;
                artist = ai.artist;
                year = ai.year;

                // A field counts only when it is non-null and non-empty, so an empty album does
                // not produce a stray comma.
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is opened only if at least one of album, artist and year is present;
                // each later part is prefixed with ", " so the parts come out comma separated.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            title += artist;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else if (hasYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }

                // The path is appended after the title and its details, separated by a single
                // space.
                if (ai.hasPath()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += ai.path;
                }

                nowPlaying = title;
            } else {
                // Without a title the raw path becomes the text, or the text stays empty when the
                // path is empty too.
                String path = ai.path;
                if (path != null && path.length() > 0) {
                    nowPlaying = ai.path;
                }
            }
        }

        String text = getString(R.string.listening_to, nowPlaying);

        return text;
    }

    /**
     * Entry point for setting a sound type on one row. It records the request, then either asks
     * for the storage write permission (with a rationale when Android suggests one) or, when the
     * permission is already held, sets the sound at once and clears the request.
     */
    private void setSoundWithPermission(int requestCode, int itemIndex) {
        // The request is stored before any prompt, so onRequestPermissionsResult and
        // onActivityResult can resume it later.
        pendingRequestCode = requestCode;
        pendingRequestValue = itemIndex;
        // Write access to external storage is needed before SetRingtoneService is asked to do the
        // work.
        if (android.support.v4.content.a_2.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // A rationale dialog comes first when the framework says one should be shown; the
                // real permission request is made only after a positive answer.
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The stored request code is passed as the permission
                                        // request code, so onRequestPermissionsResult receives 1,
                                        // 2 or 3 and knows which sound type to set.
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_a20760e851.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    // Any answer other than positive, including the negative
                                    // button, abandons the request by clearing both pending
                                    // fields.
                                    default:
                                        // User declined to set sound.
                                        pendingRequestCode = -1;
                                        pendingRequestValue = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // User cancelled the dialog.
                                pendingRequestCode = -1;
                                pendingRequestValue = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, the result arrives in onRequestPermissionsResult().
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        requestCode);
            }
        } else {
            // Write permission is already granted.
            switch (requestCode) {
                // Request codes map onto RingtoneManager types: 1 ringtone, 2 notification, 3
                // alarm; any other code does nothing.
                case 1:
                    setAsRingtoneOrSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtoneOrSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtoneOrSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Cleared only on this granted path; on the other paths the fields stay set until the
            // prompt finishes.
            pendingRequestCode = -1;
            pendingRequestValue = -1;
        }
    }

    /**
     * Asks the playlist manager service to read the saved JSON playlist. The answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the second one makes
     * PlaylistManagerReceiver expand the playlist instead.
     */
    private void loadSavedPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_a20760e851_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_a20760e851_playlist.json");
        // onCreate passes 86400000 ms (24 hours) normally and 0 while the track info dialog is
        // being shown or restored; onRestart always passes 86400000.
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Called with the loader's result. It clears the loader state at once, then on the handler
     * thread closes progress dialog 3, fills the track info fields and opens dialog 2.
     */
    private void prepareTrackInfo(AudioItem ai, ShoutcastInfo shoutcast) {
        // Clearing these before the post means a save that happens in between does not store the
        // item as still being fetched.
        trackInfoTask = null;
        pendingAudioItem = null;
        if (uiHandler != null) {
            // The post lets a loader callback arriving on any thread hand the dialog work to the
            // handler's thread.
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than dismissed, so a later
                    // showDialog(3) builds a fresh one.
                    removeDialog(3);
                    String shoutcastInfo = "";
                    // Stream details are used only when info exists and is not the object returned
                    // by ShoutcastInfo.empty(), compared by reference.
                    if (shoutcast != null && shoutcast != ShoutcastInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // With a genre the title gets two line breaks and the genre, for example
                        // "Radio" and "Jazz" give "Radio", an empty line, then "Jazz"; without a
                        // genre the title is used alone.
                        trackInfoTitle = shoutcast.getGenre().length() > 0 ? ai.title + newLine + newLine + shoutcast.getGenre() : ai.title;
                        // Five lines joined by the system line separator: online or offline
                        // status, current and unique listeners, peak listeners, maximum listeners
                        // and bitrate.
                        shoutcastInfo = getString(shoutcast.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                                + getString(R.string.metadata_current_listeners, shoutcast.currentListeners, shoutcast.uniqueListeners) + newLine
                                + getString(R.string.metadata_peak_listeners, shoutcast.peakListeners) + newLine
                                + getString(R.string.metadata_max_listeners, shoutcast.maxListeners) + newLine
                                + getString(R.string.metadata_bitrate, shoutcast.bitrate);
                    } else {
                        trackInfoTitle = ai.title;
                    }
                    // Empty when there is no stream info, which hides the stream section in
                    // onPrepareDialog.
                    trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are always reset to empty here, so their sections
                    // stay hidden for info shown through this path.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = ai.description;
                    // New info always opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that yielded no stream data is remembered, so isNewBadHtml
                    // makes the next request for it skip the network lookup.
                    if (ai.type.isLiveStream() && (shoutcast == null || shoutcast == ShoutcastInfo.empty())) {
                        lastBadHtml = ai.path;
                    }
                }
            });
        }
    }

    /**
     * Recolours the shuffle indicator: SEQUENTIAL gets the default tint and the plain shuffle
     * icon, SHUFFLE gets the accent tint and keeps its current drawable.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int newColor = 0;
            // A null mode would make this switch throw, and every caller passes a mode taken from
            // preferences, a playlist or a constant.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    newColor = defaultTint;
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                // SHUFFLE changes only the colour, leaving whatever drawable the indicator already
                // has.
                case SHUFFLE:
                    newColor = accentTint;
                    break;
                // Any other mode is drawn like SEQUENTIAL, with its tint applied here and an early
                // return.
                default:
                    newColor = defaultTint;
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist and to the service's playlist, redraws the
     * indicator, stores the mode and shows the message, in that order.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Turning shuffle on reshuffles the local playlist at once; turning it off only changes
        // the mode field.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's playlist may be a separate object from the local one, so it is updated as
        // well.
        Playlist ap = audioService != null ? audioService.currentPlaylist() : null;
        if (ap != null) {
            ap.shuffleMode = shuffleMode;

            // The service copy is shuffled only when there is no local playlist or the two do not
            // hold the same items, so a service playlist holding the same items as the local one
            // is not shuffled a second time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !ap.hasSameItems(playlist) : true)) {
                ap.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        // Stored under "PLAYLIST_MODE" in the shared audio preferences; commit writes
        // synchronously, and the stored value is what getShuffleMode reads first.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                // The enum constant's name is stored, and readShufflePref turns it back with
                // valueOf.
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }

        // Menu selections pass null, so they change the mode silently, while the indicator button
        // passes a message for the toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Recolours and re-icons the repeat indicator: OFF gets the default tint, ONE_TRACK the
     * repeat-one icon in the accent tint, ALL_TRACKS the repeat icon in the accent tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int newColor = 0;
            // Every case except the default ends at the shared setColorFilter after the switch;
            // the default applies its own filter and returns.
            switch (repeatMode) {
                case OFF:
                    newColor = defaultTint;
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                // ONE_TRACK is the only mode that swaps in the repeat-one drawable.
                case ONE_TRACK:
                    newColor = accentTint;
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    newColor = accentTint;
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    break;
                default:
                    newColor = defaultTint;
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes a repeat mode to the service, the local playlist, the indicator and the preferences,
     * then shows the optional message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The service gets the mode through its setter; the local playlist's field is set
        // directly.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the message in a dialog. The same click listener is passed twice and the cancel
     * listener once, so every way of leaving the dialog ends in the caller's handlers, which treat
     * BUTTON_POSITIVE as consent and anything else as refusal.
     */
    private void showPermissionRationale(String message,
                                         DialogInterface.OnClickListener listener,
                                         DialogInterface.OnCancelListener onCancelListener) {
        // The dialog is created and shown on the spot, without going through the activity's
        // managed dialog ids.
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(onCancelListener)
                .c().show();
    }

    /**
     * Exactly one of play and pause is visible. A service that is playing another screen's
     * playlist still shows play here, because isPlayingThisPlaylist must also hold.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Combining both conditions keeps the buttons of this screen independent of playback
        // started from a different playlist.
        boolean isPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // GONE rather than INVISIBLE, so the visible button takes the space of the hidden one.
            int idOfViewToShow = isPlaying ? View.GONE : View.VISIBLE;
            playButton.setVisibility(idOfViewToShow);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            int idOfViewToShow = isPlaying ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(idOfViewToShow);
        }
    }

    /**
     * False while the cache service is not connected or the name is null or empty; otherwise it
     * checks that a file exists at the path the cache service reports for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * True for a non-null path that differs from the last stream that yielded no data. A null path
     * gives false, and lastBadHtml being null makes every non-null path new.
     */
    private boolean isNewBadHtml(String html) {
        boolean different = html != null && !html.equals(lastBadHtml);
        return different;
    }

    /**
     * Used on devices where writing system settings needs the user's approval. It records the
     * request, explains it and on consent opens the system screen; the flow resumes in
     * onActivityResult with request code 50.
     */
    private void requestWriteSettingsThenSet(int requestCode, int itemIndex) {
        pendingRequestCode = requestCode;
        pendingRequestValue = itemIndex;
        showPermissionRationale(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The settings screen is opened for this application's package,
                                // and the user returns through onActivityResult.
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                // The 50 here must match the check in onActivityResult, otherwise
                                // the request is never resumed.
                                startActivityForResult(intent, 50);
                                break;
                            // Refusing or cancelling clears the pending request, so a later
                            // permission result has nothing to resume.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // User declined to set permission.
                                pendingRequestCode = -1;
                                pendingRequestValue = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // User cancelled the dialog.
                        pendingRequestCode = -1;
                        pendingRequestValue = -1;
                    }
                }
        );
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the service's
     * current track selected in it. If the service is on a different playlist, the service is left
     * untouched.
     */
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist as = audioService.currentPlaylist();
            // With no service playlist the new one is handed over as is, without carrying over
            // index or state.
            if (as != null) {
                Playlist.debugLog();
                // When the service already holds the local playlist, index and state are shared
                // through that object and only the player state is copied below.
                if (!as.isSameAs(playlist)) {
                    // A service playlist that is not the same playlist as the new one belongs to
                    // another screen, so the method returns before setPlaylist and the service
                    // keeps it.
                    if (!as.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it points at the service's current
                    // item. Example: index -1, or a row whose item differs, leads to a lookup of
                    // the current item in the new playlist.
                    int index = as.currentIndex();
                    // Each check guards the next step, so a playlist without a valid index never
                    // gets an index copied blindly.
                    if (index == -1 || !AudioItem.isSameItem(as.itemAt(index), audioService.getCurrentItem())) {
                        AudioItem ai = audioService.getCurrentItem();
                        if (ai != null) {
                            // The item is looked up first as an item and then by path; if the new
                            // playlist was rebuilt from resources and the current track now sits
                            // at row 5, the path lookup finds row 5.
                            index = newPlaylist.indexOf(ai);
                            if (index == -1) {
                                index = newPlaylist.indexOfPath(ai.path);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that stays -1 or falls outside the new playlist leaves its current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state so the rows show
                // playing or paused correctly.
                newPlaylist.playerState = audioService.playbackState();
            }
            // Reached both when the service had no playlist and when it held the same playlist;
            // startIndex is reset as on every other hand-over.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Empty or null messages are ignored instead of flashing an empty toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created with empty text and filled in below, so one instance carries
            // every message.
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
     * Recomputes the accent and default tints and applies them to the controls. requestedColor -1
     * means the accent is derived from the toolbar theme's primary colour; any other value is used
     * as the accent directly.
     */
    private void applyThemeColors(int requestedColor) {
        // With -1 and no toolbar theme attribute the accent keeps its previous value, initially
        // the field default.
        if (requestedColor == -1) {
            int libThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (libThemeId != 0) {
                int themePrimaryColor = ThemeUtils.getThemePrimaryColor(this, libThemeId);
                accentTint = ThemeUtils.getContrastColor(themePrimaryColor);
            }
        } else {
            // A swatch title colour from onToolbarSwatchReady arrives here.
            accentTint = requestedColor;
        }

        // The default tint falls back to the accent when no toolbar theme exists, so inactive
        // indicators then look the same as active controls.
        defaultTint = accentTint;
        int libThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        // With a theme, the inactive tint is derived from both the theme's primary colour and the
        // chosen accent.
        if (libThemeId != 0) {
            int themePrimaryColor = ThemeUtils.getThemePrimaryColor(this, libThemeId);
            defaultTint = ThemeUtils.getInactiveColor(themePrimaryColor, accentTint);
        }

        ImageView songPlay = (ImageView) findViewById(R.id.play);
        if (songPlay != null) {
            songPlay.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView songPause = (ImageView) findViewById(R.id.pause);
        if (songPause != null) {
            songPause.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }
        TextView songTitle = (TextView) findViewById(R.id.track_title);
        if (songTitle != null) {
            songTitle.setTextColor(accentTint);
        }
        TextView playTime = (TextView) findViewById(R.id.time_current);
        if (playTime != null) {
            playTime.setTextColor(accentTint);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }
        // The shuffle and repeat indicators get the default tint here; updateShuffleIcon and
        // updateRepeatIcon recolour them with the accent whenever a mode is active.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(defaultTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(defaultTint, PorterDuff.Mode.SRC_IN);
        }
        TextView streamLength;
        streamLength = (TextView) findViewById(R.id.time_total);
        if (streamLength != null) {
            streamLength.setTextColor(accentTint);
        }
    }

    /**
     * Checks, in order, external storage, playlist, row, stream type and telephony, stopping with
     * a long toast at the first failure; it then starts SetRingtoneService with the item, the
     * playlist folder and the type.
     */
    private void setAsRingtoneOrSound(int itemIndex, int ringtoneType) {
        // Each failure message names the sound type through getSoundTypeName, which accepts only
        // the ringtone, notification and alarm types.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // An out-of-range row gives null and the "could not get selected item" toast instead of an
        // exception.
        AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.itemAt(itemIndex) : null;
        if (item == null) {
            Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Live streams have no file to copy, so they are refused for every sound type.
        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Only ringtones need telephony; notification and alarm sounds are allowed on devices
        // without phone service.
        if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The result comes back as a RINGTONE_SET or ERROR local broadcast, which
        // SetRingtoneReceiver receives.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Looks the view up lazily and does nothing when the layout has no total time view.
     */
    private void setTotalTimeText(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Selects a row and starts it in the service. The local index is set even when nothing can be
     * played, while the service is only asked when both the adapter row and the service exist.
     */
    private void playTrackAt(int index) {
        // The local selection moves first, so a playlist handed to the service below already
        // points at this row.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        // The row is read through the adapter, which shows the same playlist once
        // refreshPlaylistView has run.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistRecycler.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }
        // With no adapter item, or no service yet, only the local index changes.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setStartPlaying(false);
            // The service's own play action and class are used, and the same intent doubles as the
            // bind intent below.
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1593095999_a20760e851.this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Dropping the cached title view makes the next title update look it up again.
            trackTitleView = null;
            // If the connection is down the play intent is also used to bind; onServiceConnected
            // then refreshes the UI, otherwise it is refreshed here.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its user-facing name for toasts.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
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
                // Any other type fails loudly, for example 0 gives "Invalid type: 0", so a new
                // sound type needs both a case here and a string resource.
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(resId);
    }

    /**
     * Updates the title view and records the text in statusText, which other methods compare
     * against the no_track string.
     */
    private void setTrackTitleText(String trackTitle) {
        // Stored even when the view is missing, so the text survives into the saved state.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Asks the playlist manager service to build the playlist from the four resource arrays and
     * save it afterwards. A skeleton playlist carrying id, source, modes and owner is stored first
     * in the manager's shared slot, and completion arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_a20760e851_PlaylistManager.class);

        // The expander produces the skeleton from these settings alone, without reading the
        // resource sets, which are passed on the intent instead.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistId = "Audioplayer_1593095999_a20760e851/playlist_58";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerName = getClass().getName();
        // This static hand-off is how the manager receives the skeleton, so it has to be set
        // before startService.
        Audioplayer_1593095999_a20760e851_PlaylistManager.setLoadedPlaylist(expander.build());

        // The four arrays are passed by resource id, and the service reads files, titles,
        // descriptions and types from them itself.
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_a20760e851_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_a20760e851_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_a20760e851_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_a20760e851_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_a20760e851_playlist.json");
        // Asks the service to write the result to the JSON file, so the next loadSavedPlaylist can
        // find it.
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Shows expansion progress in the menu; the EXPANDED or ERROR_EXPANDING broadcast hides
        // it.
        showRefreshMenuItem();
    }

    /**
     * The adapter is created once and afterwards only given the new playlist. Auto-play then runs
     * only if the service is stopped or preparing, or is paused on a different playlist. An
     * explicit track index is always consumed. `pendingAutoPlay` stays set when neither case
     * applies and the early return is taken.
     */
    private void refreshPlaylistView() {
        // Nothing happens before onCreate has found the recycler.
        if (playlistRecycler == null) {
            return;
        }

        // Only the first call creates the adapter; afterwards the existing one is switched to the
        // new playlist so the list keeps its layout.
        if (playlistRecycler.getAdapter() == null) {
            playlistRecycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_a20760e851));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistRecycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Every refresh jumps back to the row saved by saveListPosition, or to row 0 when none was
        // saved.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // Example: the service is paused on this same playlist, so nothing restarts, yet
                // autoPlayTrack is still reset to -1 below.
                boolean same = playlist.isSamePlaylist(audioService.currentPlaylist());
                if (audioService.playbackState() == AudioService.PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !same)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean same = playlist.isSamePlaylist(audioService.currentPlaylist());
                if (audioService.playbackState() == AudioService.PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !same)) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            // Reached after either auto-play branch, so pendingAutoPlay is always cleared once a
            // playlist and a service are present and some auto-play was requested.
            pendingAutoPlay = false;
        }
    }

    /**
     * Mode 0 is private mode; every component that opens this same name shares these shuffle and
     * repeat settings.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
    }

    /**
     * Stored preference first, then the local playlist, then the service, then OFF. readRepeatPref
     * returns null only when no preferences object is returned, so the fallbacks are reached only
     * then.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readRepeatPref();
        // The preference read already defaults to OFF, so on a fresh install this still yields OFF
        // without touching the playlist.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readShufflePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Reads "REPEAT_MODE", defaulting to OFF's name when nothing is stored.
     */
    private Playlist.RepeatMode readRepeatPref() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode result = null;
        if (prefs != null) {
            String mode = prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored text is not the exact name of
            // a constant, so renaming an enum constant breaks values already stored.
            result = Playlist.RepeatMode.valueOf(mode);
        }
        return result;
    }

    private Playlist.ShuffleMode readShufflePref() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode result = null;
        if (prefs != null) {
            String mode = prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(mode);
        }
        return result;
    }

    /**
     * Uses the activity's own preferences, a separate store from getPrefs, so each activity keeps
     * its own scroll row.
     */
    private void restoreListPosition() {
        // The stored row defaults to 0, which scrolls to the top.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final String X_POSITION = "listIndex";
            int listIndex = prefs.getInt(X_POSITION, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, the playlist's player state and its current index in the
     * activity's own preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, returned when no row is fully visible, is stored as 0 instead.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            // Same store and "listIndex" key that restoreListPosition reads.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    final String X_POSITION = "listIndex";
                    ed.putInt(X_POSITION, listIndex);
                    // Player state and current track are written only when a playlist exists; the
                    // list row is written in every case.
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playerState.name());
                        ed.putInt("currentTrack", playlist.currentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * True only when the service exists, a local playlist exists and the service's playlist is the
     * same playlist as it; most UI updates and all broadcasts depend on this test.
     */
    private boolean isPlayingThisPlaylist() {
        Playlist as = audioService != null ? audioService.currentPlaylist() : null;
        return audioService != null && playlist != null && playlist.isSamePlaylist(as);
    }

    /**
     * Before API 23 there is no runtime approval for system settings, so the answer is simply
     * true.
     */
    private boolean canWriteSystemSettings() {
        final boolean result;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.System.canWrite(this);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * True unless the telephony service reports PHONE_TYPE_NONE; a missing TelephonyManager also
     * counts as phone capable.
     */
    private boolean hasPhoneService() {
        TelephonyManager teleManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Example: a device without telephony reports PHONE_TYPE_NONE, so ringtone entries are
        // neither added to the menu nor set.
        boolean hidePhone = teleManager != null && teleManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        return !hidePhone;
    }

    /**
     * Only the fully mounted state counts; read-only and every other state give false.
     */
    private static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return true;
        }
        return false;
    }

    /**
     * Shows expansion progress on the refresh item, or defers it when the menu has not been built
     * yet.
     */
    private void showRefreshMenuItem() {
        // With the item present the helper is applied right away and the deferred flag is cleared.
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            // Cleared so onCreateOptionsMenu does not apply it a second time.
            startProgressWhenReady = false;
        } else {
            // the menu is not created yet; show the progress once it is
            startProgressWhenReady = true;
        }
    }

    /**
     * Hides the progress and also cancels any deferred request, so a menu built later starts
     * without it.
     */
    private void hideRefreshMenuItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        // Cleared even when no item exists, which covers an expansion that ends before the menu is
        // ready.
        startProgressWhenReady = false;
    }

    /**
     * Redraws the seek bar, times, title and buttons from the service. When the service is missing
     * or on another playlist everything is reset and disabled; otherwise it mirrors the current
     * track and restarts the progress loop while playing.
     */
    private void refreshPlaybackUi() {
        // Looked up every time, since onStop drops the cached seek bar; without a seek bar in the
        // layout nothing is updated.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        // A service that belongs to another playlist is treated exactly like no service: a
        // disabled bar at zero, the play button and the no_track title.
        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);

            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitleText(getString(R.string.no_track));
            showTimeLabel();
            // The rows are redrawn so no row keeps a playing marker from earlier.
            RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // Enabled even when the service holds no track yet, although the bar then stays at zero.
        seekBar.setEnabled(true);
        // The duration becomes the bar's maximum, so positions from the service map straight onto
        // it.
        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());

            // A title set earlier by a broadcast is kept unless it is still the no_track
            // placeholder or no view or text exists yet.
            if (trackTitleView == null || statusText == null
                    || statusText.equals(getString(R.string.no_track))) {
                setTrackTitleText(audioService.getCurrentTitle());
            }

            // A position of -1 means unknown and shows 0 and "0:00".
            int newPosition = audioService.getPosition();
            String currentTime;
            if (newPosition != -1) {
                seekBar.setProgress(newPosition);
                currentTime = TimeFormatter.format(newPosition);
            } else {
                seekBar.setProgress(0);
                currentTime = "0:00";
            }
            setCurrentTimeText(currentTime);

            // Likewise, a duration of -1 shows "0:00" as the total.
            int totalTime = audioService.getDuration();
            String totalTimeText;
            if (totalTime != -1) {
                totalTimeText = TimeFormatter.format(totalTime);
            } else {
                totalTimeText = "0:00";
            }
            setTotalTimeText(totalTimeText);

            // Starts the one-second progress loop; it stops by itself once playback pauses or
            // stops.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        // The listener is installed again on every refresh and acts only on drags by the user, so
        // the progress loop's own setProgress calls do not seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar bar, int newPosition, boolean fromUser) {
                // A drag while another playlist is playing only moves the label, it does not seek.
                if ((fromUser) && (audioService != null)) {
                    if (isPlayingThisPlaylist()) {
                        audioService.seekTo(newPosition);
                    }
                    String currentTime = TimeFormatter.format(newPosition);
                    setCurrentTimeText(currentTime);
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // The buttons follow the service's own playing flag, checked once more against this
        // playlist inside updatePlayPauseButtons.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Saves the local playlist to the JSON file through the manager service, using the same static
     * slot that expandPlaylist fills.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_a20760e851_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_a20760e851_playlist.json");
        // The slot has to hold the playlist before the service starts, because the intent carries
        // only the file name.
        Audioplayer_1593095999_a20760e851_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the blinker and forces the label visible, so stopping in the middle of a blink never
     * leaves it hidden.
     */
    private void showTimeLabel() {
        if (timeLabelBlinker != null && currentTimeView != null) {
            timeLabelBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A row tap plays that row through playTrackAt.
     */
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
     * the item id is the row position; onContextItemSelected reads both back.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            // An invalid row gets no entries at all, not even a header.
            if (!playlist.isValidIndex(position)) {
                return;
            }

            AudioItem currentRow = playlist.itemAt(position);
            if (currentRow != null) {
                menu.setHeaderTitle(currentRow.title);
                // Track info is offered only when the row has an item; otherwise the generic
                // header is shown.
                menu.add(6, position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone also needs telephony, the same rule setAsRingtoneOrSound enforces.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, position,
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position,
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position,
                        0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position,
                        0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_a20760e851_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Resumes a sound request after the write-settings screen. The result code is ignored and the
     * permission is checked again, because the user can return without changing it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used by requestWriteSettingsThenSet.
        if (requestCode == 50) {
            // Still no permission, so the pending request is dropped.
            if (!canWriteSystemSettings()) {
                // User declined to set permission.
                pendingRequestCode = -1;
                pendingRequestValue = -1;
            } else {
                // User granted permission, continue setting sound.
                if ((pendingRequestCode != -1) && (pendingRequestValue != -1)) {
                    // Continues into the storage permission step, which may prompt again before
                    // the sound is set.
                    setSoundWithPermission(pendingRequestCode, pendingRequestValue);
                }
            }
        }

        // The superclass sees every result, including 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id; prev and next work locally when the service is
     * not playing this playlist.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();
        // Play hands the local playlist to the service and starts from the local current index, or
        // 0 without a playlist, with player type 0.
        if (viewId == R.id.play) {
            // start playing at the index of the currently
            // selected track
            if (audioService != null) {
                // The playlist is handed over on every press, so the service always plays what
                // this screen shows.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, Audioplayer_1593095999_a20760e851.this, audioService.getClass());
                // The index comes from the local playlist, so a row chosen with prev or next while
                // stopped is the one that starts.
                int playerIndex = playlist != null ? playlist.currentIndex() : 0;
                serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
                        playerIndex);
                serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE",
                        0);
                startService(serviceIntent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (viewId == R.id.prev) {
            // When the service plays this playlist the previous-track action goes to it; otherwise
            // only the local selection moves and the rows are redrawn, without any playback.
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getPrevAction(), null, Audioplayer_1593095999_a20760e851.this, audioService.getClass());
                startService(i);
            } else {
                // Without a playlist the user sees the no-playlist toast.
                if (playlist != null) {
                    playlist.playPrevious();
                    RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1593095999_a20760e851.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            // Next mirrors prev, with the local advance marked as a manual one.
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getNextAction(), null, Audioplayer_1593095999_a20760e851.this, audioService.getClass());
                startService(i);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1593095999_a20760e851.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
            // state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
            // step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles every row menu action. The item id is the row index and the group id the action;
     * known groups always report the event as handled, and unknown ones fall through to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items added in onItemContextMenu carry the row position as their id.
        int playlistIndex = item.getItemId();
        final int NONE = -1;
        // -1 means the item carries no row, so it goes straight to the superclass.
        if (playlistIndex != NONE) {
            // Set to true for every known group, even when its action decides to do nothing, so
            // the superclass never sees those items.
            boolean skipSuper = true;
            int itemGroup = item.getGroupId();
            switch (itemGroup) {
                // Groups 1 to 3 need write-settings approval first when it is missing; the request
                // code passed on matches the group number.
                case 1:
                    if (ringtoneMenuEnabled) {
                        // Already approved, so the flow moves on to the storage permission step.
                        if (canWriteSystemSettings()) {
                            setSoundWithPermission(1, playlistIndex);
                        } else {
                            requestWriteSettingsThenSet(1, playlistIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSystemSettings()) {
                            setSoundWithPermission(2, playlistIndex);
                        } else {
                            requestWriteSettingsThenSet(2, playlistIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSystemSettings()) {
                            setSoundWithPermission(3, playlistIndex);
                        } else {
                            requestWriteSettingsThenSet(3, playlistIndex);
                        }
                    }
                    break;
                // Track info stores the row and opens the progress dialog; onPrepareDialog(3) then
                // starts the matching loader.
                case 6: {
                    AudioItem ai = playlist != null ? playlist.itemAt(playlistIndex) : null;
                    if (ai != null) {
                        pendingAudioItem = ai;
                        showDialog(3);
                    }
                    break;
                }
                // Share sends the row's descriptive text as plain text through the system chooser.
                case 4:
                    if (shareMenuEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.itemAt(playlistIndex);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                // The text passes through the listening_to format, so it is
                                // checked for emptiness before the placeholder is used.
                                if (text.length() == 0) {
                                    String placeHolder = AppText.get(this, sharePlaceholderId);
                                    text = getString(R.string.listening_to, placeHolder);
                                }
                                share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Download and play: a pending play intent for this row is built and handed to the
                // cache service's download, or sent with the DOWNLOAD action, so playback starts
                // once the file is cached.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.itemAt(playlistIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent here gets its own fresh request code from
                            // RequestCodes.next().
                            int requestCode = RequestCodes.next();
                            Playlist ownerPlaylist = playlist;
                            String subTitle = audioItem.title;
                            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null,
                                    Audioplayer_1593095999_a20760e851.this,
                                    AudioService.class
                            );
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
                                    playlistIndex);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE",
                                    0);
                            if (ownerPlaylist != null) {
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID",
                                        ownerPlaylist.ownerName);
                            }
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_a20760e851_PlaylistManager.getPrefsName());
                            if (subTitle != null && !subTitle.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE",
                                        subTitle);
                            }
                            // The play intent carries a pending intent that reloads this screen's
                            // saved playlist, along with the playlist owner and the manager's
                            // preferences name.
                            Intent loadIntent = Audioplayer_1593095999_a20760e851_PlaylistManager.loadIntent(Audioplayer_1593095999_a20760e851.this, "Audioplayer_1593095999_a20760e851_playlist.json");
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(Audioplayer_1593095999_a20760e851.this,
                                            RequestCodes.next(), loadIntent, 0));
                            // A null pending intent is treated as the audio service being
                            // unreachable and reported with a toast.
                            PendingIntent pendingPlayIntent = PendingIntent.getService(Audioplayer_1593095999_a20760e851.this,
                                    requestCode, intent, 0);
                            if (pendingPlayIntent != null) {
                                // The direct call is used when the cache service is connected;
                                // otherwise the DOWNLOAD intent carries the same path, autoplay
                                // flag and pending intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.path, false,
                                            true, pendingPlayIntent);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
                                            audioItem.path);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT",
                                            pendingPlayIntent);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only: the same cacheable, non-live checks as group 11, but nothing is
                // played afterwards.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.itemAt(playlistIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.type.isLiveStream()) {
                            Intent intent;
                            // Without a connection the request goes out as an intent with autoplay
                            // off.
                            if (audioCacheService == null) {
                                intent = new Intent(
                                        "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
                                        audioItem.path);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.requestDownload(audioItem.path);
                            }
                        }
                    }
                    break;
                // Cancelling a download works only while the cache service is connected; otherwise
                // the item is ignored.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.itemAt(playlistIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.path);
                        }
                    }
                    break;
                // Deleting a cached copy uses the direct call when connected and the DELETE intent
                // otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.itemAt(playlistIndex);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
                                        audioItem.path);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCache(audioItem.path);
                            }
                        }
                    }
                    break;
                // Pause applies only when this row is the service's current item on this playlist;
                // any other row is ignored.
                case 16: {
                    boolean same = audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.currentPlaylist())
                            && playlist.matchesIndex(playlistIndex);
                    if (same) {
                        audioService.startIndex = 0;
                        audioService.setStartPlaying(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }
                // Groups 14 and 15 both just play the row.
                case 14:
                case 15:
                    playTrackAt(playlistIndex);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Stop follows the same rule as pause: it only acts on the row that is playing on
                // this playlist.
                case 17: {
                    boolean same = audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.currentPlaylist())
                            && playlist.matchesIndex(playlistIndex);
                    if (same) {
                        audioService.startIndex = 0;
                        audioService.setStartPlaying(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }
                // Restarts or resets a row: if it is the current row the service seeks to 0, and
                // when the cache service is connected the row's cached size is reset to 0; the
                // rows are redrawn whenever anything changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean same = playlist.isSamePlaylist(audioService.currentPlaylist())
                                && playlist.matchesIndex(playlistIndex);
                        if (same) {
                            audioService.startIndex = 0;
                            audioService.setStartPlaying(false);
                            // Seeking to 0 restarts the current track without changing the track.
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.indexToPath(playlistIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            // For a row that is not current only the cache size is reset, and only
                            // with a connected cache service.
                            audioCacheService.setItemSize(playlist.indexToPath(playlistIndex), 0);
                            changed = true;
                        }
                        // The adapter is notified only when something changed, which avoids
                        // redrawing for a row that was left untouched.
                        if (changed) {
                            RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Unknown groups leave skipSuper false so the superclass gets them.
                default:
                    skipSuper = false;
                    break;
            }
            if (skipSuper) {
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        }

        // Reached only for items whose id is -1.
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the controls, restores saved state, reads the auto-play extra and decides how the
     * playlist is obtained, then applies volume, ad, rotation and theme settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593095999_a20760e851_activity_title);

        // The music controls layout is inflated into the stub; if inflation yields nothing the
        // stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout instead of the stub's
            // id.
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached in the fields; the other buttons are only given
        // this activity as their listener.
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
        // The recycler is assumed to exist in the layout; later methods use it without a null
        // check.
        playlistRecycler = (RecyclerView) findViewById(R.id.recycler);
        playlistRecycler.setHasFixedSize(true);

        // A vertical linear layout, whose first visible row saveListPosition stores.
        layoutManager = new LinearLayoutManager(this);
        playlistRecycler.setLayoutManager(layoutManager);

        // True when the track info dialog was open, or its info was being fetched, before
        // recreation; it decides the max age passed to loadSavedPlaylist.
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The key must match the one written in onSaveInstanceState exactly, spelling
            // included.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A saved pending item means a lookup was in progress; dialog 3 is reopened by the
            // framework and onPrepareDialog starts the loader again.
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The title text is restored into the view immediately.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            // These three flags restore the menu's refresh state and whether the playlist is
            // expandable.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // The auto-play extra is read only on a fresh start, so recreating the activity after
        // rotation does not play again.
        Intent intent = getIntent();

        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Always starts cleared; the connection callback and refreshPlaylistView only act on it
        // once it is set true.
        pendingAutoPlay = false;
        // When the manager service is idle this screen decides the source; when it is already
        // running, its result will arrive by broadcast.
        if (!Audioplayer_1593095999_a20760e851_PlaylistManager.isRunning(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1593095999_a20760e851_track_types,
                    R.array.Audioplayer_1593095999_a20760e851_track_files);
            // Expandable playlists are loaded from the saved file, and the refresh action is kept
            // in the menu.
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms (24 hours) normally, 0 while track info is showing or being
                // restored.
                long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                loadSavedPlaylist(maxAgeMillis);
            } else {
                // Otherwise the playlist is built directly from the four resource arrays and shown
                // immediately, without the manager service.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.playlistId = "Audioplayer_1593095999_a20760e851/playlist_58";
                Playlist.PlaylistExpander resourceExpander = expander.withResourceSets(this,
                        R.array.Audioplayer_1593095999_a20760e851_track_files,
                        R.array.Audioplayer_1593095999_a20760e851_track_titles,
                        R.array.Audioplayer_1593095999_a20760e851_track_descriptions,
                        R.array.Audioplayer_1593095999_a20760e851_track_types);
                // The stored modes are applied before building so the first display already uses
                // them.
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerName = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start while the manager runs, expandability is still worked out here;
            // after recreation the saved flags are kept instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1593095999_a20760e851_track_types,
                        R.array.Audioplayer_1593095999_a20760e851_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion gets its menu progress back.
            if (Audioplayer_1593095999_a20760e851_PlaylistManager.isExpanding(this)) {
                showRefreshMenuItem();
            }
        }

        // set hardware menu button to control media stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad is placed in its layout now, and again in onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, contentAdLayout);

        // Only the current rotation is read and stored.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 derives the colours from the theme; onToolbarSwatchReady may call this again with a
        // swatch colour.
        applyThemeColors(-1);
    }

    /**
     * Builds the two managed dialogs: 2 shows track info, 3 is the progress dialog shown while the
     * info is fetched. onPrepareDialog fills dialog 2 and starts the work for dialog 3.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            // The view is inflated once per dialog creation, and trackInfoView keeps it for
            // onPrepareDialog and onSaveInstanceState.
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both leaving paths, a button or a cancel, clear the flag so the
                                // dialog is not reopened after recreation.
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
            // Indeterminate, because the loaders report no progress.
            case 3:
                ProgressDialog d;
                d = new ProgressDialog(this);
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling stops the loader and removes the dialog, but only when a loader task
                // exists.
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing pendingAudioItem keeps a later save from restarting the lookup.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingAudioItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = d;
                break;
            // Other ids are left to the superclass.
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Keeps share as a permanent action or removes it, and keeps the refresh item only while the
     * playlist can be refreshed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With shareInActionBar set the share item is always shown as an action with the share
        // icon.
        if (shareInActionBar) {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null) {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareAction != null) {
                    shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Otherwise the item is removed, so the share case in onOptionsItemSelected cannot be
            // reached.
            menu.removeItem(R.id.share);
        }

        // The kept item is stored so progress can be attached to it; a progress request that
        // arrived before the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshMenuItem();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Places the content ad again once the delayed ad load finishes.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, contentAdLayout);
    }

    /**
     * Cancels a running info loader and drops references before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingAudioItem = null;
        // Dropping the service makes callbacks that arrive late fall into their null branches.
        audioService = null;
        super.onDestroy();
    }

    /**
     * Options menu actions: shuffle and repeat choices, the refresh, stop and share actions, plus
     * "go to current track", which only shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Shuffle choices apply silently and still leave handled false, so the superclass also
            // receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Repeat choices work only with a playlist present; without one they fall through to
            // the superclass.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // Always answers with the no-current-track toast.
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;
            // The scroll row is saved first, so the list returns to it once the expanded playlist
            // is shown.
            case R.id.refresh:
                handled = true;
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1593095999_a20760e851.this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            // Share prefers the service's current track: its title, unless it is the no_track
            // placeholder, and then its path. Without a service track it uses the local current
            // row through buildNowPlayingText, and an empty result falls back to the placeholder
            // text.
            case R.id.share:
                handled = true;
                String nowPlaying = "";
                // The service's track is used even if it belongs to another playlist.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    // Example: title "Intro" with path "a.mp3" becomes the listening_to text for
                    // "Intro" followed by " a.mp3".
                    if (audioItem != null && audioItem.hasPath()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += audioItem.path;
                    }
                } else {
                    // Only a playlist with a selected row contributes text here.
                    if (playlist != null && playlist.currentIndex() != -1) {
                        AudioItem currentItem = playlist.currentItem();
                        nowPlaying = buildNowPlayingText(currentItem);
                    }
                }

                // Covers the case where neither source gave any text.
                if (nowPlaying.length() == 0) {
                    String placeHolder = AppText.get(this, sharePlaceholderId);
                    nowPlaying = getString(R.string.listening_to, placeHolder);
                }

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                startActivity(share);
                break;
            default:
                break;
        }
        // Anything not marked handled is passed to the superclass, including the shuffle choices.
        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the scroll row, player state and current index each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Prepares a managed dialog before it shows. For 3 it picks a loader for the pending item; for
     * 2 it fills each section from the trackInfo fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The superclass runs first; the switch then only acts on ids 2 and 3.
        switch (id) {
            // Live streams use StreamInfoTask, unless the path is known to yield no data; assets
            // use AssetInfoTask; every other item uses FileTrackInfoTask. Each loader ends in
            // prepareTrackInfo.
            case 3:
                final AudioItem item = pendingAudioItem;
                if (item != null) {
                    // The bad-stream check spares a repeated network lookup for the same failing
                    // stream.
                    if (item.type.isLiveStream()) {
                        // A new stream path starts the lookup; its callback hands whatever info it
                        // got to prepareTrackInfo.
                        if (isNewBadHtml(item.path)) {
                            pendingAudioItem = item;
                            TrackInfoLoader result = new TrackInfoLoader() {
                                @Override
                                public void onLoaded(ShoutcastInfo info) {
                                    prepareTrackInfo(item, info);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(result);
                            trackInfoTask = task;
                            task.execute(new String[]{item.path});
                        } else {
                            // A known bad stream goes straight to the empty info, which closes
                            // this dialog and opens dialog 2.
                            prepareTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingAudioItem = item;
                        TrackInfoLoader result = new TrackInfoLoader() {
                            @Override
                            public void onLoaded(ShoutcastInfo info) {
                                prepareTrackInfo(item, info);
                            }
                        };
                        // Assets are read through a file descriptor opened from the asset manager.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(result);
                            trackInfoTask = task;
                            try {
                                // The playlist folder, when set, is put before the path. Example:
                                // folder "music" and path "a.mp3" open "music/a.mp3".
                                String filePath = item.path;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    filePath = folder + "/" + filePath;
                                }
                                // openFd throws IOException for an asset that cannot be opened.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                            } catch (IOException e) {
                                // On failure the loader state is cleared and, on the handler
                                // thread, the progress dialog is removed and empty info is shown.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingAudioItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(3);
                                            prepareTrackInfo(item, ShoutcastInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other item passes its path to the file info loader.
                            FileTrackInfoTask task = new FileTrackInfoTask(result);
                            trackInfoTask = task;
                            task.execute(new String[]{item.path});
                        }
                    }
                } else {
                    // With no pending item, for instance after the lookup already finished, the
                    // progress dialog is just removed.
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            // Filled only while showingTrackInfo is set and the view exists.
            case 2:
                // Each section's heading, separator line and text are shown together or hidden
                // together, depending on whether their text is empty.
                if (showingTrackInfo && trackInfoView != null) {
                    String text;

                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title falls back to the track_has_no_title string, so the
                        // dialog never shows a blank title.
                        text = (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title);
                        titleText.setText(text);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album and year repeat the same show-or-hide rule; info from
                    // prepareTrackInfo always leaves them empty and hidden.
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
                    // The stream section appears only for live streams that yielded stream data.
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
                    final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                            // The scroll position is restored only when a description is shown,
                            // since only then is there text to scroll.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new text has been laid out.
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
                break;
            default:
                break;
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes before the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeOption = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeOption != null) {
            SubMenu sm = shuffleModeOption.getSubMenu();
            if (sm != null) {
                // Anything other than SEQUENTIAL checks the shuffle-on entry.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int id = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = sm.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatModeOption = menu.findItem(R.id.repeat_mode);
        if (repeatModeOption != null) {
            SubMenu sm = repeatModeOption.getSubMenu();
            if (sm != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Defaults to the off entry, which also covers any mode the switch does not list.
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = sm.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Final step of the storage permission prompt. A grant for request code 1, 2 or 3 sets that
     * sound on the stored row; a denial sets nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code doubles as the sound type chosen in onContextItemSelected.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, continue setting sound.
                    setAsRingtoneOrSound(pendingRequestValue,
                            RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, continue setting sound.
                    setAsRingtoneOrSound(pendingRequestValue,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, continue setting sound.
                    setAsRingtoneOrSound(pendingRequestValue,
                            RingtoneManager.TYPE_ALARM);
                }
                break;
            // Codes this screen did not issue go to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared in every case, granted or denied, so a stale request cannot be resumed later.
        pendingRequestCode = -1;
        pendingRequestValue = -1;
    }

    /**
     * When returning to an expandable playlist, ads are refreshed and the manager's last status
     * decides whether to expand again or reload the saved copy.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Playlists built from resources are not reloaded here.
        if (playlistExpandable) {
            AdManager.refresh();
            // EXPANDED triggers another expansion, SAVED a reload; any other status does nothing.
            PlaylistStatus status = Audioplayer_1593095999_a20760e851_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reloads with the same 24-hour maximum age as a normal onCreate.
                loadSavedPlaylist(86400000L);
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

    /**
     * Marks that the instance is being retained; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the track info and menu state that onCreate reads back, using the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Present only while an info lookup is still running, and that is what makes onCreate
        // treat the state as restoring track info.
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        // The key spelling has to match the one read in onCreate.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows; otherwise no
        // offset is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // The texts are saved whether or not the dialog is open.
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

    /**
     * Binds to the audio service when not bound or binding, registers the three local receivers
     * and redraws the playback controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type is refreshed on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // The flags keep a start that follows an earlier bind still in progress from binding a
        // second time.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, and onStop clears the fields,
        // so every start registers exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter playerFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, playerFilter);
            }
        }
        // Receives the results of SetRingtoneService, started by setAsRingtoneOrSound.
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        // Listens for load, not-loaded, saved, expanded and error broadcasts from the playlist
        // manager.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Redrawn here as well, because the connection may already exist and then
        // onServiceConnected does not run again.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache sync, unbinds,
     * unregisters the receivers and drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is saving or expanding, so the result of an expansion still
        // running is not overwritten.
        if (playlistExpandable && !Audioplayer_1593095999_a20760e851_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }
        // The sync task reads fields of this activity, so it is cancelled before the connections
        // go.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding when only serviceBinding is set covers a bind that never connected.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // Unregistering and clearing each field lets onStart register it again.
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
        // Cleared so the next start looks the views up again.
        trackTitleView = null;
        seekBar = null;
        // Hides expansion progress, which onCreate or onCreateOptionsMenu restore when an
        // expansion is still running.
        hideRefreshMenuItem();
    }

    /**
     * Receives colours taken from the toolbar swatch; -1 stands for no colour.
     */
    @Override
    protected void onToolbarSwatchReady(final int vibrantColor, final int vibrantTitleColor) {
        // Without a swatch colour the music controls keep their background.
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;

            final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        // Passing -1 here makes applyThemeColors fall back to the theme colours.
        applyThemeColors(vibrantTitleColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The layout used by every view lookup in this class.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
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
     * Installs playlists that the manager loaded or expanded, starts an expansion when nothing
     * could be loaded and hides progress when an expansion fails.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Saved broadcasts match no branch and are ignored.
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced: true when a service exists and
                // either has no playlist or holds the same playlist as the old local one.
                boolean sameAsCurrentAudioPlaylist = audioService != null
                        && (audioService.currentPlaylist() == null || audioService.currentPlaylist().isSamePlaylist(playlist));

                // The stored modes are read first, so the loaded playlist takes on the user's
                // current settings.
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_a20760e851_PlaylistManager.getLoadedPlaylist();
                // A null slot, for example after the process was restarted, leaves the current
                // playlist as it is.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    // The new playlist is reconciled with the service before the list shows it, so
                    // the playing row is already selected.
                    syncWithServicePlaylist(playlist);

                    // Redraws the list and runs any pending auto-play.
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Saving straight after loading writes the file again with the modes just
                    // applied.
                    savePlaylistState();
                    // Hands the playlist over again when the service was on the old one or had
                    // none, so both share the new object.
                    if (sameAsCurrentAudioPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // Redraws the controls and restores the blinking label for a paused track.
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        AudioService.PlaybackState ps = audioService.playbackState();
                        if (ps == AudioService.PlaybackState.Paused) {
                            if (timeLabelBlinker != null) {
                                timeLabelBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved copy, the playlist is built from resources instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion follows the same steps as a load, but without the extra save or
                // redraw, and it also hides the progress.
                boolean sameAsCurrentAudioPlaylist = audioService != null
                        && (audioService.currentPlaylist() == null || audioService.currentPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_a20760e851_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncWithServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // The manager has already saved the expanded playlist, so it is not saved
                    // again here.
                    if (sameAsCurrentAudioPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Hidden even when the slot turned out to be null.
                hideRefreshMenuItem();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name comes back as a string.
                String errorStatus = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes the screen.
                    PlaylistStatus error = PlaylistStatus.valueOf(errorStatus);
                    switch (error) {
                        case ERROR_EXPANDING:
                            hideRefreshMenuItem();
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
     * Mirrors the service's broadcasts on the controls, but only while the service plays this
     * playlist; every broadcast about another playlist is ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The check runs before the action is read, so errors from another playlist are
            // ignored too.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                // The state arrives as the name of a PlaybackState constant.
                String state = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // A missing or unknown state name makes valueOf throw, so the service has to send
                // exact constant names.
                AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(state);
                switch (ps) {
                    // Preparing shows the new title and the pause button and resets the time to
                    // zero with a steady label.
                    case Preparing: {
                        if (audioService != null) {
                            String title = audioService.getCurrentTitle();
                            setTrackTitleText(title);
                        }
                        updatePlayPauseButtons(true);
                        showTimeLabel();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped resets the bar and time and shows play; a real title is blanked,
                    // while the no_track placeholder stays.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showTimeLabel();

                        // Leaves the placeholder in place when that is what is showing.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    // Playing redraws everything, which also restarts the one-second progress
                    // loop.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showTimeLabel();
                        break;
                    // Paused shows play and starts the blinking current time until showTimeLabel
                    // stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (timeLabelBlinker != null) {
                            timeLabelBlinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so their playing markers follow.
                RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the bar and label to the position in the broadcast, or 0 when it carries
                // none.
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);
                    String currentTime = TimeFormatter.format(newPosition);
                    setCurrentTimeText(currentTime);
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no_track placeholder.
                String text = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    // While stopped with a real title showing, a new text is blanked, keeping the
                    // title empty as the Stopped case left it.
                    boolean preserveFlickerMessage = audioService != null
                            && audioService.playbackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track));
                    if (preserveFlickerMessage) {
                        text = "";
                    }
                }
                setTrackTitleText(text);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update on a track change
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // Errors are shown in place of the track title.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    /**
     * Background pass that brings each playlist row's cache entry in line with the cache settings,
     * the files on disk and the service's current playback. It reports whether anything changed so
     * the list can redraw.
     */
    final class PlaylistCacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        /**
         * Must be set before execute, because every step reads the playlist and services through
         * it.
         */
        Audioplayer_1593095999_a20760e851 owner;

        @Override
        protected final Boolean doInBackground(Object... params) {
            boolean updateRequired = false;
            Playlist ps = owner.playlist;
            // The caching and auto-download settings are read once for the whole pass.
            if (ps != null && owner.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                AudioItem currentItem;
                // With a service connected, playback state is synced as well as file availability.
                if (owner.audioService != null) {
                    // sync active playlist
                    boolean sameAsCurrentAudioPlaylist = owner.playlist.isSamePlaylist(owner.audioService.currentPlaylist());
                    // When the service is on another playlist the current item becomes the empty
                    // item, so no row is treated as current.
                    currentItem = sameAsCurrentAudioPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        // Cancellation is checked before each row, so onStop ends a long pass
                        // early.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = owner.playlist.itemAt(i);
                        if (item != null) {
                            String fileName = item.path;
                            boolean isCurrentItem = item.matches(currentItem);
                            // Only rows the cache service already knows are checked against the
                            // files and settings.
                            if (owner.audioCacheService.hasItem(fileName)) {
                                CacheItem cacheItem = owner.audioCacheService.getCacheItem(fileName);
                                // For a row with pinned set, a missing file or caching switched
                                // off calls setItemFlag(fileName, false).
                                if (cacheItem.pinned) {
                                    if (!cachingEnabled || !owner.isCachedFileAvailable(cacheItem.fileName)) {
                                        owner.audioCacheService.setItemFlag(fileName, false);
                                        updateRequired = true;
                                    }
                                } else {
                                    // A DOWNLOADED row without pinned returns to NONE when its
                                    // file is gone or caching is off, and otherwise gets
                                    // setItemFlag(fileName, true).
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (!cachingEnabled || !owner.isCachedFileAvailable(cacheItem.fileName)) {
                                            owner.audioCacheService.setItemState(fileName, CacheItem.CacheState.NONE);
                                        } else {
                                            owner.audioCacheService.setItemFlag(fileName, true);
                                        }
                                        updateRequired = true;
                                    }
                                }
                                // The state read before the updates above is what decides the next
                                // step.
                                CacheItem.CacheState currentState = cacheItem.state;
                                // With auto-download on, queued rows that are cacheable and not
                                // live are requested again.
                                if (autoDownload && currentState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable()) {
                                        if (item != null && !item.type.isLiveStream()) {
                                            owner.audioCacheService.requestDownload(item.path);
                                        }
                                    }
                                } else {
                                    // A row marked PLAYING or STREAMING that is no longer current
                                    // is set to STOPPED.
                                    if (currentState == CacheItem.CacheState.PLAYING
                                            || currentState == CacheItem.CacheState.STREAMING) {
                                        if (!sameAsCurrentAudioPlaylist || !isCurrentItem) {
                                            owner.audioCacheService.setItemState(fileName, CacheItem.CacheState.STOPPED);
                                            updateRequired = true;
                                        }
                                    }
                                }
                            }
                            // The current row takes STREAMING or PLAYING while the service plays,
                            // or PAUSED while it is paused; other service states leave it
                            // unchanged.
                            if (sameAsCurrentAudioPlaylist && isCurrentItem) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.audioCacheService.setItemState(fileName, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.audioCacheService.setItemState(fileName, CacheItem.CacheState.PLAYING);
                                    }
                                    updateRequired = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setItemState(fileName, CacheItem.CacheState.PAUSED);
                                    updateRequired = true;
                                }
                            }
                        }
                    }
                } else {
                    // just check file availability status and pinned status
                    // for cached files in current playlist
                    int count = owner.playlist.size();
                    // Without a service only the file-availability checks run, using the same
                    // rules as above.
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = owner.playlist.itemAt(i);
                        if (item != null) {
                            String fileName = item.path;
                            if (owner.audioCacheService.hasItem(fileName)) {
                                CacheItem cacheItem = owner.audioCacheService.getCacheItem(fileName);
                                if (cacheItem.pinned) {
                                    if (!cachingEnabled || !owner.isCachedFileAvailable(cacheItem.fileName)) {
                                        owner.audioCacheService.setItemFlag(fileName, false);
                                        updateRequired = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (!cachingEnabled || !owner.isCachedFileAvailable(cacheItem.fileName)) {
                                            owner.audioCacheService.setItemState(fileName, CacheItem.CacheState.NONE);
                                        } else {
                                            owner.audioCacheService.setItemFlag(fileName, true);
                                        }
                                        updateRequired = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (owner.playlist != null) {
                    AudioCacheService cacheService = owner.audioCacheService;
                }
            }
            // True when at least one row's entry changed.
            return updateRequired;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean shouldUpdate) {
            if (!isCancelled() && shouldUpdate && owner.playlistRecycler != null) {
                RecyclerView.Adapter adapter = owner.playlistRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
