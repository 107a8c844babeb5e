/*
 * Runs an audio player screen: a RecyclerView shows the playlist, and the play, pause, previous,
 * next, seek, shuffle and repeat controls send intents to a playback service that this screen
 * binds to. The playlist is either built directly from four resource arrays in onCreate or, when
 * those arrays need expanding, loaded, expanded and saved by a playlist manager service that
 * reports back through local broadcasts. onStart binds the playback service and registers three
 * local receivers, and onStop saves the playlist and releases the binding and the receivers. The
 * item context menu leads to track info dialogs, sharing, downloads through an audio cache
 * service, and setting a track as ringtone, notification or alarm sound through a two-stage
 * permission flow whose menu group ids double as permission request codes. Shuffle and repeat
 * modes are kept in shared preferences and are written both onto this screen's playlist and onto
 * the service's copy.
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

public class Audioplayer_1593095999_738fa4f684 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * One checker shared by every instance of this screen; isParentReachable asks it about the
     * "material" key instead of each activity keeping its own.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. TRACK_INFO is the finished
     * info dialog and TRACK_INFO_PROGRESS the spinner shown while tags or stream statistics load.
     * Dialog ids and the menu group ids below are separate number spaces, so TRACK_INFO sharing
     * the value 2 with NOTIFICATION_SOUND causes no clash.
     */
    private static final int TRACK_INFO = 2;
    private static final int TRACK_INFO_PROGRESS = 3;

    /**
     * Request code for the system write-settings screen. onActivityResult matches on it to
     * continue a sound change that was waiting for that permission.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;

    /**
     * Context menu group ids. In onContextItemSelected the group id picks the action and the item
     * id carries the playlist position. RINGTONE, NOTIFICATION_SOUND and ALARM_SOUND are also
     * passed as runtime permission request codes, so onRequestPermissionsResult switches on these
     * same values.
     */
    private static final int RINGTONE = 1;
    private static final int NOTIFICATION_SOUND = 2;
    private static final int ALARM_SOUND = 3;
    private static final int SHARE_TRACK = 4;
    private static final int TITLE = 6;
    /**
     * Download, playback and cache actions handled in onContextItemSelected; as with the groups
     * above, the menu item id is read as the playlist index the action applies to.
     */
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD_TRACK = 12;
    private static final int DOWNLOAD_STOP = 13;
    private static final int PLAY_TRACK = 14;
    private static final int PLAY_TRACK_IF_ENQUEUED = 15;
    private static final int PAUSE_TRACK_IF_ENQUEUED = 16;
    private static final int STOP_TRACK_IF_ENQUEUED = 17;
    private static final int REWIND_TRACK = 18;
    private static final int DOWNLOAD_REMOVE = 19;

    /**
     * Preference keys under which setShuffleMode and setRepeatMode store the enum constant's name.
     * The getSaved methods rebuild the value with valueOf, so renaming an enum constant makes a
     * previously stored name throw IllegalArgumentException on the next read.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is absent. It is saved in
     * the instance state, and several places compare it with the no_track string to decide whether
     * the title may be replaced or blanked.
     */
    private String statusText;
    /**
     * Playback service taken from the binder in playbackConnection. It is null until the first
     * connection and is cleared only in onDestroy, so after onStop it can still point at the
     * service; nearly every use checks it for null first.
     */
    private AudioService audioService;
    /**
     * Receiver for playback broadcasts. onStart creates and registers it only when the field is
     * null, and onStop unregisters it and sets it back to null, so null means "not registered".
     */
    private AudioServiceReceiver audioServiceReceiver;
    private boolean audioCacheBound;
    /**
     * Cache service taken from the binder in cacheConnection. When it is null, the download and
     * delete actions fall back to starting AudioCacheService with an intent, while stop-download
     * and rewind simply do nothing.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background cache check; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the TRACK_INFO dialog, inflated in onCreateDialog. onPrepareDialog fills it,
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's ScrollView, saved across recreation and applied
     * again after the dialog is laid out.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog. A null or empty value hides that section's heading,
     * divider and text. All of them go into the saved instance state so the dialog can be rebuilt
     * after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. A non-null value means the progress dialog is waiting, so
     * it is saved as a parcelable and onCreate treats it as if the info dialog had been showing.
     */
    AudioItem trackInfoItem;
    /**
     * Running tag or stream-info fetch. Cancelling the progress dialog cancels it, and so does
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream for which no stream info came back. onPrepareDialog checks it
     * through isNewBadHtml and goes straight to an empty info dialog instead of querying the same
     * stream again.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays must be expanded by the playlist manager. In that case the
     * playlist is loaded, expanded and saved through that service rather than built in onCreate,
     * and onStop and onRestart save or refresh it.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once both the playlist and the service are ready;
     * onServiceConnected and refreshList each consume it.
     */
    private boolean playFirstTrack;
    private boolean retainingInstance;

    /**
     * The recycler view on which the playlist is displayed
     */
    protected RecyclerView recyclerView;
    /**
     * Used to save the first fully visible row in onPause and before a refresh, and to scroll back
     * to it in refreshList.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action whose spinner shows that an expansion is running. It is null before the menu
     * is created and when the menu drops the refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request for the spinner made before the options menu existed;
     * onCreateOptionsMenu replays it, and it is carried across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action stays in the options menu. It is set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is on screen; its close and cancel listeners clear it. It
     * is saved so the dialog and the maxAge used to load the playlist follow it after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown by this screen. It can be a different object from the service's playlist;
     * isSame compares the two, and when they match onServiceConnected switches to the service's
     * instance.
     */
    private Playlist playlist;
    private TrackInfoLoader trackInfoLoader;

    /**
     * The player UI elements
     */
    private SeekBar seekBar;
    /**
     * Player views cached by the setters below. Each setter calls findViewById again while its
     * field is null, and onStop nulls titleView and seekBar so that they are looked up afresh
     * after the next start.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    int appLabelId = -1;
    /**
     * The sound change waiting for a permission or for the write-settings screen. A value of -1 in
     * both fields means nothing is pending; the paths that complete or abandon the change set both
     * back to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast created lazily by showToast and reused for later messages.
     */
    private Toast toast = null;

    /**
     * The color to use on the player buttons and titles
     */
    private int highlightColor = 0xDFFFFFFF;

    /**
     * The color to use on the shuffle and repeat indicators
     */
    private int mutedColor = 0xDFFFFFFF;

    /**
     * bindRequested is set when bindService is called and boundToService when the connection
     * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
     * no second bind is made and a bind still waiting for its connection is still released.
     */
    private boolean boundToService = false;
    private boolean bindRequested = false;

    /**
     * Allow the user to change ringtones via the context menu
     */
    private boolean ringtoneAllowed = false;

    /**
     * Allow the user to change notification sounds via the context menu
     */
    private boolean notificationAllowed = false;

    /**
     * Allow the user to change alarm sounds via the context menu
     */
    private boolean alarmAllowed = false;

    /**
     * Allow the user to share tracks via the context menu
     */
    private boolean shareAllowed = true;

    /**
     * When true, the share option is pinned to the toolbar with an icon; when false it is removed
     * from the options menu.
     */
    private boolean shareAsAction = true;

    /**
     * Controls the blinking of the current time when paused
     */
    private boolean titleBlinkOn = false;

    /**
     * Handler created with the activity, so it posts to the main thread; task callbacks use it to
     * change dialogs.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Track index taken from the launching intent. It is played once the playlist and the service
     * are both available and is then set back to -1 by whichever of onServiceConnected or
     * refreshList runs first.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to the playback service
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands out the service through serviceReference; the cast expects the
            // service to return a ServiceBinder. The get() result is checked for null below.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            boundToService = true;
            // Now that the service is reachable, the duration, position and play state can be
            // drawn.
            updateSeekBar();
            // If the service is already paused on this playlist, the current-time label starts
            // blinking again.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }
            // The two playlists are reconciled. An empty service receives this screen's list. A
            // service already holding the same list keeps its own instance, which this screen and
            // the adapter then adopt so they show the service's current index and state. A
            // different non-empty service list is left alone.
            if (playlist != null && audioService != null) {
                Playlist audioServiceList = audioService.getPlaylist();
                if (audioServiceList == null || audioServiceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    if (playlist.isSame(audioServiceList)) {
                        playlist = audioServiceList;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter;
                        adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServiceList);
                        }
                    }
                }
                // A pending auto-play index takes priority over playFirstTrack. Both are cleared
                // so that refreshList does not start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrack = false;
                } else if (playFirstTrack) {
                    playTrack(0);
                    playFirstTrack = false;
                }
            }
            // The indicators follow getShuffleMode and getRepeatMode, which prefer the stored
            // preference over the playlist or the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared. bindRequested stays true, so onStart does not bind again
            // and onStop still unbinds.
            boundToService = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is pointed at its files right after connecting, before any download call
            // reaches it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            audioCacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadCache("Audioplayer_1593095999_738fa4f684_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioCacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Blinks the current time while playback is paused
     */
    private BlinkController blinkController = new BlinkController(
            new Runnable() {
                @Override
                public void run() {
                    // Each tick flips the current-time label between visible and invisible.
                    // Because stopping can leave it hidden, stopBlinking forces it back to
                    // visible.
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
                        titleBlinkOn = !titleBlinkOn;
                    }
                }
            }
    );

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Refreshes the bar once a second while playing by posting itself again with
            // postDelayed. The chain ends as soon as isPlaying is false, and updateSeekBar starts
            // it again.
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int currentPosition = audioService.getCurrentPosition();
                // The service reports -1 when no position is known. The bar still receives -1,
                // which SeekBar clamps to 0, and the label shows 0:00.
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Show an arbitrary string of text in a toast
     *
     * @param s text to show
     */
    private void showToast(String s) {
        // Null or empty text is ignored. The single Toast is created on first use, and later calls
        // replace its text before showing it.
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * SHUFFLE keeps the drawable the button already has and switches only to the highlight tint.
     * Every other mode restores the shuffle drawable with the muted tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Updates both this screen's playlist and the service's playlist, then the indicator and the
     * preference, and finally shows a toast when one is given. The menu passes null to change the
     * mode silently, while the indicator button passes a message.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        // The local list is reordered first so that the service's list can then be compared with
        // it.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            // needShuffle starts true, so without a local playlist the service's list is always
            // shuffled. With a local playlist, hasSameOrder skips a second shuffle when the
            // service's list already has the local order.
            boolean needShuffle = true;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    needShuffle = !serviceList.hasSameOrder(playlist);
                }
                if (needShuffle) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // The enum name is stored with commit so that getSavedShuffleMode can rebuild it with
        // valueOf.
        SharedPreferences pre = getPrefs();
        if (pre != null) {
            SharedPreferences.Editor edit = pre.edit();
            if (edit != null) {
                edit.putString(PLAYLIST_MODE, mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK gets the repeat-one drawable with the highlight tint. ALL_TRACKS and OFF share the
     * plain repeat drawable and differ only in highlight versus muted tint, and any other value is
     * drawn like OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            switch (mode) {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    button.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.getColorAttr(this, R.attr.colorPrimary));
                    button.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the repeat mode reaches the service through setRepeatMode rather than being
     * written onto the service's playlist object. The local playlist and the preference are
     * updated as well.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences pre = getPrefs();
        if (pre != null) {
            SharedPreferences.Editor edit = pre.edit();
            if (edit != null) {
                edit.putString(REPEAT_MODE, mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The callers' listeners treat which == BUTTON_POSITIVE as consent. Any other button, and the
     * cancel listener, abandon the pending sound change.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .c()
                .show();
    }

    /**
     * Exactly one of the two buttons is visible. The argument is combined with
     * isPlayingCurrentPlaylist, so while the service plays another playlist this screen shows the
     * play button.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingCurrentPlaylist();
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
     * Fills the trackInfo fields for a live stream and opens the info dialog. All dialog work is
     * posted to handler, so the result is the same whichever thread calls it.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        // Clearing these first marks the fetch as finished, so onSaveInstanceState no longer
        // records a pending fetch.
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(TRACK_INFO_PROGRESS);
                    String meta;
                    // ShoutcastInfo.empty() is compared by reference, so only the object that
                    // empty() returns counts as "no stream info".
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // With a server title, the dialog title is the item title, a blank line,
                        // then the server title; for example "Radio" plus two line separators plus
                        // "Live Set". Without one it is just the item title.
                        if (info.getServerTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + info.getServerTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A streamStatus of 0 reads as offline and any other value as online. The
                        // current and unique listeners, peak, maximum and bitrate follow, each on
                        // its own line.
                        meta = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newLine + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
                                newLine + getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                newLine + getString(R.string.metadata_max_listeners, info.maxListeners) +
                                newLine + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        meta = "";
                    }
                    trackInfoShoutcast = meta;
                    // Streams carry no tag data, so artist, album and year are blanked, and
                    // onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO);
                    // A stream that gave no info has its URI remembered, so opening its info again
                    // skips the query.
                    if ((info == null || info == ShoutcastInfo.empty()) && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * True only when html is non-null and differs from lastBadHtml; a null URI always gives false.
     */
    private boolean isNewBadHtml(String html) {
        if (html != null && !html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the text used when sharing a track. Without a title the URI is used alone, or an
     * empty string when there is none. With a title, album, artist and year are appended in that
     * order in parentheses and separated by commas, skipping missing ones. For example, title
     * "Song", artist "Band", year "1999" and no album give "Song (Band, 1999)". An item with a web
     * link then gets its URI appended after a space. The result is formatted into the listening_to
     * string.
     */
    private String nowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.title;
            if (title == null || title.length() <= 0) {
                title = item.uri;
                // Both branches keep the URI when there is one, and a null or empty URI yields an
                // empty title. An untitled item never gets metadata or a web link added.
                if (title != null && title.length() > 0) {
                    title = item.uri;
                } else {
                    title = "";
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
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
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }
                // The web link is separated from the title text by a single space.
                if (item.hasWebLink()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Asks the playlist manager to load the saved playlist
     *
     * @param maxAge the maximum age of the saved playlist in milliseconds
     */
    private void loadPlaylist(long maxAge) {
        // The manager runs as a started service and answers with a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast, handled by PlaylistManagerReceiver; NOT_LOADED falls back
        // to expandPlaylist.
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_738fa4f684_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_738fa4f684_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * False when either playlist is missing; otherwise isSame decides. As onServiceConnected
     * shows, isSame can be true for two distinct playlist objects.
     */
    private boolean isPlayingCurrentPlaylist() {
        if (audioService == null || playlist == null) {
            return false;
        }
        return playlist.isSame(audioService.getPlaylist());
    }

    /**
     * From API 23 onward, WRITE_SETTINGS must be granted by the user and is checked with
     * Settings.System.canWrite; before that it is granted at install, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A phone type of 0 is PHONE_TYPE_NONE, which covers devices without a phone. A missing
     * TelephonyManager counts as a phone, so the ringtone option stays available in that case.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Sound files need mounted external storage; setAsSound refuses without it.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Starts the refresh spinner, or remembers to start it once the menu item exists
     */
    private void startRefreshAnimation() {
        // If the menu item does not exist yet, the flag defers the spinner until
        // onCreateOptionsMenu. If it does exist, the spinner starts now and the flag is left
        // false.
        startProgressWhenReady = (refreshMenuItem == null);
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
        }
    }

    /**
     * Stops the refresh spinner
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        // The deferred request is dropped too, so a menu created later does not start the spinner
        // again.
        startProgressWhenReady = false;
    }

    /**
     * Updates the seekbar
     */
    private void updateSeekBar() {
        // The bar is looked up on every call because onStop nulls seekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is active only while the service plays this screen's playlist. Otherwise the
            // player falls back to the no-track state: disabled bar, play button, 0:00 times and
            // no_track as title.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is used when the title view has not been found yet, when
                    // there is no status text, or when the status still reads no_track. A specific
                    // title or an error message already on screen is kept.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    String currentTime;
                    // The service returns -1 for an unknown position; the bar is then set to 0 and
                    // the label to 0:00. The duration uses the same rule below.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        currentTime = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                    int duration = audioService.getDuration();
                    String totalTime;
                    if (duration != -1) {
                        totalTime = TimeFormatter.format(duration);
                    } else {
                        totalTime = "0:00";
                    }
                    setTotalTime(totalTime);
                    // The once-a-second progressUpdater chain is started only while the service is
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on every call. Only drags by the user seek, and
                // only when this screen's playlist is the one playing; the time label follows the
                // drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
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
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // The rows are rebound so they match the cleared player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist object reaches the manager through a static setter on the manager class, not
     * through the intent, so it is staged before startService delivers the SAVE action.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593095999_738fa4f684_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_738fa4f684_playlist.json");
        Audioplayer_1593095999_738fa4f684_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Expands the playlist by searching the sources for audio files
     */
    private void expandPlaylist() {
        // A skeleton playlist carrying path, source, the current modes and the owner class name is
        // staged on the manager class. The intent then passes the resource ids of the four track
        // arrays and asks for the result to be saved. Completion arrives as PLAYLIST_EXPANDED,
        // which stops the spinner started here.
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_738fa4f684_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audioplayer_1593095999_738fa4f684/playlist_18";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1593095999_738fa4f684_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593095999_738fa4f684_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593095999_738fa4f684_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593095999_738fa4f684_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593095999_738fa4f684_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_738fa4f684_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void refreshList() {
        // Without a RecyclerView there is nothing to show. The adapter is created on the first
        // call; later calls only swap in the playlist. The list is then scrolled back to the saved
        // position.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_738fa4f684));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        // Auto-play here is more careful than in onServiceConnected. It starts only if the service
        // is stopped, or paused on a different playlist, so a running or paused session of this
        // same list is not restarted. Either way the request is consumed.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                playFirstTrack = false;
            } else if (playFirstTrack) {
                boolean samePlaylist = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                playFirstTrack = false;
            }
        }
    }

    /**
     * Hands the loaded playlist to the playback service, keeping the position of the
     * track that is currently playing
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens. Otherwise the service ends up with
        // the new playlist and resumePosition set to 0, unless the early return below leaves the
        // service's list in place.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // When the service's list no longer matches the old local playlist, it is replaced
                // only if it is the same list as the newly loaded one. In that case the current
                // index is carried over: the service's own index when it still points at the
                // playing item, otherwise the position of the playing item in the new list,
                // searched by item and then by URI. For example, a playing item found at position
                // 5 of the new list gives index 5.
                if (!serviceList.matches((Object) playlist)) {
                    if (!serviceList.isSame(newPlaylist)) {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An item that was not found leaves index at -1, which isValidIndex rejects,
                    // so the new list keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new list before the list is
                // handed over.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * The local index is set first. The item is looked up through the adapter, so without an
     * adapter or service nothing plays. The service then receives this playlist and a PLAY intent
     * carrying the index. When the service is not bound yet, the same intent is used to bind it,
     * and onServiceConnected will redraw the bar.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
            startService(intent);
            // The cached title view is dropped so the next setTrackTitle looks it up again.
            titleView = null;
            if (boundToService) {
                updateSeekBar();
            } else {
                bindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Shuffle and repeat modes live in a preferences file named after AudioActivity, so any screen
     * opening that file sees the same modes. The list position and player state use getPreferences
     * instead, which is scoped to this activity's class name.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Whenever a preferences object is returned, a mode comes back: the stored one, or OFF when
     * the key is absent.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences pre = getPrefs();
        Playlist.RepeatMode rep = null;
        if (pre != null) {
            rep = Playlist.RepeatMode.valueOf(pre.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return rep;
    }

    /**
     * Whenever a preferences object is returned, a mode comes back: the stored one, or SEQUENTIAL
     * when the key is absent.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences pre = getPrefs();
        Playlist.ShuffleMode sho = null;
        if (pre != null) {
            sho = Playlist.ShuffleMode.valueOf(pre.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return sho;
    }

    /**
     * Order of precedence: the stored preference, then this screen's playlist, then the service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode sho = getSavedShuffleMode();
        if (sho == null) {
            if (playlist != null) {
                sho = playlist.shuffleMode;
            } else if (audioService != null) {
                sho = audioService.getShuffleMode();
            } else {
                sho = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return sho;
    }

    /**
     * Order of precedence: the stored preference, then this screen's playlist, then the service,
     * then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode rep = getSavedRepeatMode();
        if (rep == null) {
            if (playlist != null) {
                rep = playlist.repeatMode;
            } else if (audioService != null) {
                rep = audioService.getRepeatMode();
            } else {
                rep = Playlist.RepeatMode.OFF;
            }
        }
        return rep;
    }

    /**
     * Scrolls to the first fully visible row recorded by saveListIndex, or to row 0 when nothing
     * is stored.
     */
    private void restoreListIndex() {
        SharedPreferences pre = getPreferences(Context.MODE_PRIVATE);
        if (pre != null) {
            int listIndex = pre.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * with an empty list, and that is stored as 0. The player state and current track index are
     * stored alongside when a playlist exists.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences pre = getPreferences(Context.MODE_PRIVATE);
            if (pre != null) {
                SharedPreferences.Editor edit = pre.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playerState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Updates the text in the status line
     *
     * @param text  the text to show
     */
    private void setTrackTitle(String text) {
        // statusText is updated even while the view is missing, so the text survives until the
        // view is found and is carried through the instance state.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Updates the text of the elapsed time on the player
     *
     * @param text the time text to show
     */
    private void setCurrentTime(String text) {
        // Like setTrackTitle and setTotalTime, the view is looked up only while the cached field
        // is null, and a missing view makes the call do nothing.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Nothing happens if the label was never looked up. Otherwise blinking stops and the label is
     * forced visible, because the last tick may have hidden it.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the text of the total playing time on the player
     *
     * @param text the time text to show
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Clears progress and the elapsed-time label but leaves the total time as it was.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * False without a connected cache service or with a null or empty path. Otherwise the path is
     * turned into a file location by getCachedFilePath and that file's existence decides.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachedFilePath(path)).exists();
    }

    /**
     * ringtoneType is a RingtoneManager TYPE_ constant, not a menu group id. The two agree for
     * ringtone (1) and notification (2), but the alarm group is 3 while TYPE_ALARM is 4, so
     * callers map through a switch. The checks run in order: mounted storage, a playlist, a valid
     * item, not a live stream, and a phone for ringtones. The first failure shows a long toast; if
     * all pass, SetRingtoneService is started with the item, the playlist's audio folder and the
     * type.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (!isStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Devices without a phone may still take notification and alarm sounds;
                        // only the ringtone is refused.
                        if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any value other than TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM throws
     * IllegalArgumentException, so callers must pass one of those three RingtoneManager constants.
     */
    private String soundTypeName(int ringtoneType) {
        int nameId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameId);
    }

    /**
     * The storage stage of the sound flow, reached after WRITE_SETTINGS is available. The pending
     * fields are stored first because the permission callback receives only a request code, which
     * is the menu group id itself. When storage permission is already granted, the group id is
     * mapped to the RingtoneManager type and applied at once; an unknown group id does nothing.
     * Either way the pending fields are then cleared.
     */
    private void setAsSoundWithPermission(int type, int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // After an earlier refusal, an explanation is shown first. Only the positive button
            // goes on to the system request, again with the group id as request code; any other
            // choice abandons the change.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_738fa4f684.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // No explanation is needed here; the system prompt's answer arrives in
                // onRequestPermissionsResult under the group id.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            }
        } else {
            switch (type) {
                case RINGTONE:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_SOUND:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_SOUND:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * WRITE_SETTINGS cannot be requested with a runtime prompt, so after the user agrees this
     * opens the system settings screen for the package. onActivityResult, matched by
     * WRITE_SETTINGS_REQUEST, then continues with the stored pending values.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI opens this app's own entry on the
                                // write-settings screen.
                                intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    public void onItemClick(int position) {
        // A negative position is ignored before playTrack, which would otherwise set the
        // playlist's index to it.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the playlist position and its group id is the action, which
     * onContextItemSelected decodes. An invalid position adds no entries at all. The info entry
     * needs a non-null item, the ringtone entry also needs a phone, and the other entries depend
     * only on their allow flags.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(TITLE, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhone()) {
                menu.add(RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE_TRACK, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_738fa4f684_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593095999_738fa4f684_activity_title);
        // The player controls are inflated from a ViewStub. With NO_ID the inflated view keeps the
        // id from its own layout rather than taking one from the stub.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // Every control routes its clicks to onClick, which switches on the view id.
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
        ImageButton prevTrack = (ImageButton) findViewById(R.id.prev);
        if (prevTrack != null) {
            prevTrack.setOnClickListener(this);
        }
        ImageButton nextTrack = (ImageButton) findViewById(R.id.next);
        if (nextTrack != null) {
            nextTrack.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        // Setup RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size lets the RecyclerView skip measuring itself again when only the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean haveSavedInstanceState = (savedInstanceState != null);
        boolean infoWasShown;
        // State restored after recreation. A pending info fetch counts as an info dialog that was
        // showing, which later changes the maxAge passed to loadPlaylist.
        if (haveSavedInstanceState) {
            infoWasShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = infoWasShown;
            // These keys have to match the ones written in onSaveInstanceState, including the
            // unusual "LastBad7Html" spelling.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                infoWasShown = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            infoWasShown = false;
        }
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            // This is a track to play once the service is bound and the playlist is ready; -1
            // means none. A recreated screen does not start it again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstTrack = false;
        // When the playlist manager is not already active for this screen, an expandable track
        // list goes through the manager, and any other list is built synchronously from the four
        // resource arrays and shown at once. When the manager is active, no new load is started:
        // the flags are recomputed only on a fresh start, and the spinner resumes if an expansion
        // is running.
        if (!Audioplayer_1593095999_738fa4f684_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_738fa4f684_track_types,
                    R.array.Audioplayer_1593095999_738fa4f684_track_files);
            if (playlistExpandable) {
                // The saved playlist is loaded with a maxAge of 86400000 ms, one day, in the usual
                // case, and with 0 when the info dialog was showing or pending before recreation.
                needRefreshAction = true;
                // Load saved playlist
                loadPlaylist(!showingTrackInfo && !infoWasShown ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audioplayer_1593095999_738fa4f684/playlist_18";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Audioplayer_1593095999_738fa4f684_track_files,
                        R.array.Audioplayer_1593095999_738fa4f684_track_titles,
                        R.array.Audioplayer_1593095999_738fa4f684_track_descriptions,
                        R.array.Audioplayer_1593095999_738fa4f684_track_types);
                withTracks.source = Playlist.PlaylistSource.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.ownerClassName = getClass().getName();
                playlist = withTracks.build();
                refreshList();
            }
        } else {
            if (!haveSavedInstanceState) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1593095999_738fa4f684_track_types,
                        R.array.Audioplayer_1593095999_738fa4f684_track_files);
            }
            if (Audioplayer_1593095999_738fa4f684_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 tells applyColorTheme to take the colors from the toolbar theme.
        applyColorTheme(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareAsAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh action exists only for expandable playlists. Its item is kept so the spinner
        // can run on it, and a spinner requested before the menu existed starts now.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The check marks are set from the current modes each time the menu opens, so changes made
        // with the indicator buttons show up here too.
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                // Any mode other than SEQUENTIAL checks the "on" entry.
                MenuItem selectedItem = shuffleModeSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                // OFF, and any mode without its own entry, checks the "off" entry.
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem selectedItem = repeatModeSubMenu.findItem(id);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can return to it
                // when the expanded list arrives.
                saveListIndex();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // handled stays false for the shuffle entries, so the item is also passed to super.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat changes from the menu need a playlist; without one, handled stays false and
            // the item goes to super.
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Sends the service's stop action. Without a service nothing is sent, but the item
            // still counts as handled.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // The service's live now-playing text is preferred when the service is prepared,
                // skipping the no_track placeholder and adding any web link. Otherwise the
                // playlist's current item is described. When both are empty, the text names the
                // app instead.
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.hasWebLink()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = nowPlayingText(playlist.getCurrentItem());
                }
                String subject = nowPlaying;
                if (subject.length() == 0) {
                    String appName = AppLabel.getName(this, appLabelId);
                    subject = getString(R.string.listening_to, appName);
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(sharingIntent);
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Handle click events for the player
     *
     * @param v the view that was clicked
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored. Each case relies on the control ids wired in onCreate.
        if (v != null) {
            switch (v.getId()) {
                // Play hands this screen's playlist to the service and starts from its current
                // index, or from 0 without a playlist. A -1 returned by getCurrentIndex is passed
                // on unchanged.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = 0;
                        if (playlist != null) {
                            trackIndex = playlist.getCurrentIndex();
                        }
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Previous and next go through the service only when it plays this playlist.
                // Otherwise they just move the local index and rebind the rows, without starting
                // playback.
                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // The button toggles between the two modes, with a toast saying which one is
                    // now active.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
                // showing a toast each time.
                case R.id.indicator_repeat:
                    Playlist.RepeatMode mode = getRepeatMode();
                    switch (mode) {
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
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position. An id of -1 or an unknown group goes to super;
        // every handled group returns true.
        int id = item.getItemId();
        if (id != -1) {
            switch (item.getGroupId()) {
                // Only the item is recorded here; showing the progress dialog runs
                // onPrepareDialog, which starts the fetch.
                case TITLE:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(id);
                        if (playlistItem != null) {
                            trackInfoItem = playlistItem;
                            showDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                // Two permission stages: when WRITE_SETTINGS is missing, the settings screen comes
                // first, and storage permission is then handled inside setAsSoundWithPermission.
                // The allow flag is checked again because only allowed entries should act.
                case RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setAsSoundWithPermission(RINGTONE, id);
                        } else {
                            requestWriteSettingsPermission(RINGTONE, id);
                        }
                    }
                    break;
                case NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setAsSoundWithPermission(NOTIFICATION_SOUND, id);
                        } else {
                            requestWriteSettingsPermission(NOTIFICATION_SOUND, id);
                        }
                    }
                    break;
                case ALARM_SOUND:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setAsSoundWithPermission(ALARM_SOUND, id);
                        } else {
                            requestWriteSettingsPermission(ALARM_SOUND, id);
                        }
                    }
                    break;
                case SHARE_TRACK:
                    if (shareAllowed) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(id);
                            if (playlistItem != null) {
                                String subject = nowPlayingText(playlistItem);
                                if (subject.length() == 0) {
                                    String appName = AppLabel.getName(this, appLabelId);
                                    subject = getString(R.string.listening_to, appName);
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, subject);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Live streams and items that are not downloadable are skipped. A PendingIntent
                // wraps a PLAY intent carrying this track's index, the playlist id, the manager
                // prefix, the title and a nested PendingIntent that reloads the saved playlist,
                // and it is handed to the cache so playback can start once the download completes.
                case DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        // live streams are never downloaded
                        if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh code from RequestCodes.next, because
                            // PendingIntents for the same component and action with the same code
                            // are treated as one, whatever their extras.
                            int requestCode = RequestCodes.next();
                            String title = track.title;
                            Intent autoplayIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY",
                                    null, this, AudioService.class);
                            autoplayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", id);
                            autoplayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                autoplayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlist.id);
                            }
                            autoplayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1593095999_738fa4f684_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoplayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1593095999_738fa4f684_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1593095999_738fa4f684_playlist.json");
                            autoplayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent autoplayPendingIntent = PendingIntent.getService(this,
                                    requestCode, autoplayIntent, 0);
                            if (autoplayPendingIntent != null) {
                                // A connected cache service is called directly. Otherwise a
                                // DOWNLOAD intent with AUTOPLAY true carries the same
                                // PendingIntent to a newly started cache service.
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.uri, false, true, autoplayPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT",
                                            autoplayPendingIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Same eligibility test as download-and-play, but without autoplay; the direct
                // call is used when the cache service is connected.
                case DOWNLOAD_TRACK:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.startDownload(track.uri);
                            }
                        }
                    }
                    break;
                // Stopping a download needs a connected cache service; there is no intent
                // fallback.
                case DOWNLOAD_STOP:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null) {
                            audioCacheService.stopDownload(track.uri);
                        }
                    }
                    break;
                // Both groups simply play the track at the given position.
                case PLAY_TRACK:
                case PLAY_TRACK_IF_ENQUEUED:
                    playTrack(id);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Acts only when the service plays this very playlist and the position is its
                // current index. Auto-resume is switched off and resumePosition zeroed before the
                // pause action is sent.
                case PAUSE_TRACK_IF_ENQUEUED:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_TRACK_IF_ENQUEUED:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the playing track, playback seeks to 0 and the cache's saved position is
                // reset as well. For any other track only the saved position is reset, which needs
                // a connected cache service. The rows are rebound only if something changed.
                case REWIND_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.savePosition(playlist.getItemKey(id), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.savePosition(playlist.getItemKey(id), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // A connected cache service deletes the file directly; otherwise a DELETE intent
                // starts the cache service.
                case DOWNLOAD_REMOVE:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null) {
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", track.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.deleteDownload(track.uri);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings screen. If access was granted, the flow moves on to the
        // storage stage with the saved values; if not, the change is abandoned. Every request code
        // is still passed to super.
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    // Now that permission is granted, can set the ringtone
                    setAsSoundWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is the menu group id that setAsSoundWithPermission passed in, and it is
        // mapped back to the RingtoneManager type here. A cancelled prompt delivers empty arrays,
        // which count as refusal. The pending values are cleared afterwards whatever the outcome,
        // including for codes handled by super.
        switch (requestCode) {
            case RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Lowercases "Audio" and appends a suffix, giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Creates the track info dialog and its progress dialog
     *
     * @param id the ID of the dialog to create
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The info view is inflated each time the dialog is created and kept in trackInfoView
            // for onPrepareDialog. The listeners attached here clear showingTrackInfo, so a closed
            // dialog is not reopened after recreation.
            case TRACK_INFO:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a(this)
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
            // Cancelling the spinner cancels the running fetch, clears the pending item and
            // removes the dialog, so the next request builds a fresh one.
            case TRACK_INFO_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs each time a managed dialog is shown. TRACK_INFO is refilled from the trackInfo
        // fields, and TRACK_INFO_PROGRESS starts a new fetch for trackInfoItem.
        if (id == TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitleView;
                trackTitleView = (TextView) ((View) trackInfoView).findViewById(R.id.title_text);
                if (trackTitleView != null) {
                    String title;
                    // A null or empty title is shown as the track_has_no_title string.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        title = getString(R.string.track_has_no_title);
                    } else {
                        title = trackInfoTitle;
                    }
                    trackTitleView.setText(title);
                }
                // Artist, album, year, stream statistics and description each have a heading, a
                // divider and a text view. The three are shown together when the field is
                // non-empty and hidden together otherwise.
                View artistHeadingTextView = ((View) trackInfoView).findViewById(R.id.artist_heading);
                View artistLine = ((View) trackInfoView).findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) ((View) trackInfoView).findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    String artist = trackInfoArtist;
                    if (artistHeadingTextView != null) {
                        artistHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(artist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingTextView != null) {
                        artistHeadingTextView.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingTextView = ((View) trackInfoView).findViewById(R.id.album_heading);
                View albumLine = ((View) trackInfoView).findViewById(R.id.album_line);
                TextView albumTextView = (TextView) ((View) trackInfoView).findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    String album = trackInfoAlbum;
                    if (albumHeadingTextView != null) {
                        albumHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(album);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingTextView != null) {
                        albumHeadingTextView.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingTextView = ((View) trackInfoView).findViewById(R.id.year_heading);
                View yearLine = ((View) trackInfoView).findViewById(R.id.year_line);
                TextView yearTextView = (TextView) ((View) trackInfoView).findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    String year = trackInfoYear;
                    if (yearHeadingTextView != null) {
                        yearHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(year);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingTextView != null) {
                        yearHeadingTextView.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingTextView = ((View) trackInfoView).findViewById(R.id.shoutcast_heading);
                View shoutcastLine = ((View) trackInfoView).findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) ((View) trackInfoView).findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    String shoutcast = trackInfoShoutcast;
                    if (shoutcastHeadingTextView != null) {
                        shoutcastHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(shoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingTextView != null) {
                        shoutcastHeadingTextView.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingTextView = ((View) trackInfoView).findViewById(R.id.description_heading);
                View descriptionLine = ((View) trackInfoView).findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView) ((View) trackInfoView).findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    String description = trackInfoDescription;
                    if (descriptionHeadingTextView != null) {
                        descriptionHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(description);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll is posted so that it runs after layout, once the text has its
                        // height; scrolling earlier would be clamped against an empty content
                        // size.
                        final ScrollView scrollView = (ScrollView) ((View) trackInfoView)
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
                    if (descriptionHeadingTextView != null) {
                        descriptionHeadingTextView.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS) {
            // Without a pending item there is nothing to fetch, and the branch at the end only
            // removes the spinner.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // For a live stream, stream statistics are queried unless this URI already failed,
                // in which case the dialog opens straight away with empty info. Files and assets
                // have their tags read instead.
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        trackInfoItem = item;
                        StreamInfoTask.TaskCompleted callback = new StreamInfoTask.TaskCompleted() {
                            @Override
                            public void onTaskCompleted(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoTask.TaskCompleted callback = new TrackInfoTask.TaskCompleted() {
                        @Override
                        public void onTaskCompleted(AudioItem result, AudioTitlesAndTags tags) {
                            // Missing tags become empty strings so their sections are hidden and
                            // an empty title shows the placeholder. When tags is null, the
                            // trackInfo fields keep whatever they held before.
                            if (tags != null) {
                                String opt = tags.getTitle();
                                if (opt == null) {
                                    opt = "";
                                }
                                trackInfoTitle = opt;
                                opt = tags.getArtist();
                                if (opt == null) {
                                    opt = "";
                                }
                                trackInfoArtist = opt;
                                opt = tags.getAlbum();
                                if (opt == null) {
                                    opt = "";
                                }
                                trackInfoAlbum = opt;
                                opt = tags.getYear();
                                if (opt == null) {
                                    opt = "";
                                }
                                trackInfoYear = opt;
                            }
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // The fetch is marked finished before the dialog swap, which is posted
                            // to the main-thread handler.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(TRACK_INFO_PROGRESS);
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };
                    // An asset is opened by name under the playlist's audio folder when one is
                    // set. For example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3", and
                    // without a folder "a.mp3" is opened as it is.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String assetName = item.uri;
                            String assetPath = playlist != null ? playlist.audioFolder : null;
                            if (assetPath != null && !"".equals(assetPath)) {
                                assetName = assetPath + "/" + assetName;
                            }
                            AssetFileDescriptor af = getAssets().openFd(assetName);
                            task.execute(af);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(TRACK_INFO_PROGRESS);
                                        trackInfoTitle = item.title;
                                        showingTrackInfo = true;
                                        showDialog(TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Every other item has its URI string passed to the file tag reader.
                        FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // In case it was previously running
                            removeDialog(TRACK_INFO_PROGRESS);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // A color of -1 leaves the controls' background as it was. The text color always goes to
        // applyColorTheme, where -1 means "use the theme".
        if (color != -1) {
            toolbarColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColorTheme(textColor);
    }

    private void applyColorTheme(int color) {
        // highlightColor tints the play, pause, previous and next buttons and the title and time
        // texts. mutedColor tints the shuffle and repeat indicators and is derived from highlight
        // by the toolbar theme when that attribute exists; otherwise it equals highlight.
        // updateShuffleIcon and updateRepeatIcon later switch an active indicator to highlight.
        if (color == -1) {
            int themeId = ThemeUtils.getResourceIdAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                highlightColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            highlightColor = color;
        }
        mutedColor = (highlightColor);
        int themeId = ThemeUtils.getResourceIdAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            mutedColor = (ThemeUtils.getMutedColor(
                    ThemeUtils.getThemedContext(this, themeId),
                    highlightColor));
        }
        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView;
        textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(highlightColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(highlightColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(highlightColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // The service is bound with a START intent, so it exists before any track plays. The flags
        // allow only one bind at a time.
        if (!boundToService && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, mirroring onStop,
        // which unregisters and nulls them.
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Draws the player from audioService, which may still point at the service from before the
        // last stop, before the new connection arrives.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved here, and onPause runs before any recreation.
        saveListIndex();
        retainingInstance = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys written here must match those read in onCreate. A pending fetch is stored only
        // when there is one, so onCreate gets null otherwise.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing. Otherwise nothing is
        // written under that key, and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from stopped, an expandable playlist is refreshed according to the manager's last
        // status: after an expansion it expands again, and after a save it reloads with the
        // one-day limit.
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Audioplayer_1593095999_738fa4f684_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only expandable playlists are saved, since fixed ones are rebuilt from resources in
        // onCreate, and no save is started while one is already running.
        if (playlistExpandable && !Audioplayer_1593095999_738fa4f684_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // A requested bind is released even if its connection never arrived.
        if (boundToService || bindRequested) {
            unbindService(playbackConnection);
            boundToService = false;
            bindRequested = false;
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
        // The cached views are dropped so they are looked up again after the next start.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels any running info fetch. audioService is cleared here, not in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager's results. A loaded or expanded playlist replaces the local one, keeps
     * the current shuffle and repeat modes, is synced into the service and shown. A failed load
     * falls back to expansion, and an expansion error only stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playlistChanged = false;
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    // playlistChanged compares against the old local playlist, before it is
                    // replaced. It is true when the service has no list or holds the same list,
                    // and then the service is given the new list even if syncServicePlaylist
                    // returned early. Without a service it stays false, so audioService is never
                    // dereferenced below in that case.
                    playlistChanged = serviceList == null || serviceList.isSame(playlist);
                }
                // The modes are read before the swap, so the loaded list takes the user's current
                // modes rather than the ones stored with it.
                Playlist.RepeatMode lastRepeatMode = getRepeatMode();
                Playlist.ShuffleMode lastShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_738fa4f684_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    updateSeekBar();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved playlist, one is built by expanding the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistChanged = false;
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    playlistChanged = serviceList == null || serviceList.isSame(playlist);
                }
                Playlist.RepeatMode lastRepeatMode = getRepeatMode();
                Playlist.ShuffleMode lastShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_738fa4f684_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The ERROR broadcast carries a PlaylistStatus name, and valueOf throws on an
                // unknown name. Only ERROR_EXPANDING needs action: the spinner stops.
                // PLAYLIST_SAVED needs no handling.
                String statusString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every playback broadcast is ignored while the service plays a different playlist, so
            // another screen's playback never drives this player.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; valueOf throws on a null or
                // unknown value.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // While preparing, the pause button shows and the time is reset to 0:00 before
                    // the duration is known.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // The title is blanked unless it already reads no_track, in which case the
                    // placeholder stays.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // A paused player makes the current-time label blink until playback resumes or
                    // stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    default:
                        break;
                }
                // The rows are rebound after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra is read as 0; the bar and the label both follow the
                    // reported position.
                    int currentTime = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentTime);
                    setCurrentTime(TimeFormatter.format(currentTime));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty or missing text shows no_track. While the service is stopped, a title
                // other than no_track is blanked instead of replaced, matching the Stopped branch
                // above.
                String text;
                String newText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                if (newText != null && newText.length() != 0) {
                    text = newText;
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast puts its message in the title line; TRACK_CHANGED needs no
                // handling here.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Brings the cache state of the playlist items in line with the files on disk
     * and the track that is playing
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist and services are read. It must be set before execute,
         * because doInBackground and onPostExecute both dereference it.
         */
        Audioplayer_1593095999_738fa4f684 activity;

        @Override
        protected final Object doInBackground(Object... params) {
            // Runs on a background thread and reads the activity's fields directly. It returns
            // whether any cache entry changed, so onPostExecute knows whether to rebind the rows.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Storage availability and download permission are sampled once for the whole
                // pass.
                boolean storageAvailable = CacheConditions.isStorageAvailable();
                boolean downloadAllowed = CacheConditions.isDownloadAllowed();
                // With a service, the playing item is known and cache statuses can also reflect
                // playback; without one, only the downloaded flags are checked.
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.matches(currentItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A downloaded entry whose file is gone, or whose storage is
                                // unavailable, is marked not downloaded. An entry with DOWNLOADED
                                // status but without the flag is confirmed when its file exists
                                // and otherwise reset to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && activity.cachedFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.Status.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.Status status = cacheItem.status;
                                // Queued downloads start only when downloading is allowed and the
                                // item is downloadable and not a live stream. A PLAYING or
                                // STREAMING mark on anything but the current item of the playing
                                // list becomes STOPPED.
                                if (downloadAllowed && status == CacheItem.Status.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.Status.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's status mirrors the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and left untouched when neither.
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.Status newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.Status.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.Status.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newStatus = CacheItem.Status.PAUSED;
                                }
                                service.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the downloaded flags are checked against the files,
                    // using the same rules as above.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.Status.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.Status.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // False comes back when there is no playlist or no cache service, or when no entry
            // needed a change.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The rows are rebound only for a run that was not cancelled and changed something.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
