/*
 * Shows an audio playlist in a RecyclerView and drives playback through a bound AudioService,
 * sending it play, pause, stop, previous and next intents built from the service's own action
 * strings. The playlist is either built directly from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved by the PlaylistManager service, whose
 * results arrive as local broadcasts handled by PlaylistManagerReceiver. AudioServiceReceiver and
 * progressUpdater turn service state into seek bar, time, title and button updates, but only while
 * the service plays the same playlist as this screen. Row context-menu actions cover a track info
 * dialog fed by background loader tasks, sharing, setting a system sound after write-settings and
 * storage permission steps, and cache download, cancel and delete requests. Binding and receiver
 * registration happen in onStart and are undone in onStop, and shuffle and repeat modes persist in
 * shared preferences.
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

public class Audioplayer_1593095999_5106f94a3f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Serves as the analytics activity type and, lower-cased with "_event" appended by
     * getAnalyticsEvent, as the event name "audio_event".
     */
    private static final String PLAYER_TYPE = "Audio";

    private static boolean debugLogging = true;
    /**
     * One helper shared by all instances; isParentReachable asks it about the "material" key.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();

    /**
     * Text for the track info dialog, filled by fillTrackInfo and carried across recreation
     * through the saved state; onPrepareDialog hides any section whose field is null or empty, and
     * shows a fallback text only for an empty title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before showDialog(3), read by onPrepareDialog
     * to start the lookup, cleared when the lookup ends, fails or is cancelled, and saved as a
     * parcelable so a recreated screen repeats the lookup.
     */
    AudioItem pendingInfoItem;
    /**
     * Lookup task for track info, held so the progress dialog's cancel listener and onDestroy can
     * cancel it; showTrackInfo clears it when results arrive.
     */
    TrackInfoTask infoTask;
    /**
     * Uri of the last live stream whose info lookup produced nothing usable; isNewBadHtml compares
     * against it so a repeat request for that uri shows empty info without another network lookup.
     */
    volatile String lastBadHtml;

    /**
     * True while the info dialog should show data; onPrepareDialog fills the dialog only when it
     * is set, and both dismiss paths of that dialog clear it.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's scroll view; captured in onSaveInstanceState, reapplied
     * by a posted scrollTo, and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;

    /**
     * Records a refresh-animation request made while refreshItem did not exist yet;
     * onCreateOptionsMenu acts on it once the item has been found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a playlist that must go through PlaylistManager; it
     * gates saving in onStop, reloading in onRestart and the refresh action.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the service are available;
     * onServiceConnected and refreshPlaylistView act on it and then clear it.
     */
    private boolean pendingAutoPlay;
    /**
     * Set when the framework asks to retain an instance across a configuration change, and cleared
     * again in onPause.
     */
    private boolean retainingInstance;
    private MenuItem refreshItem;

    /**
     * Last text given to setTrackTitle, including the no-track text and error messages. It is
     * saved across recreation, and several paths compare it with the no-track string to decide
     * whether the title may be replaced.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Playlist shown in the list. After onServiceConnected it may be the very object the service
     * holds, in which case index and order changes made here are seen by the service too.
     */
    private Playlist playlist;

    /**
     * Views found lazily by the setters below; onStop and playTrack null some of them so the next
     * use looks them up again in the current layout.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * After updatePlayPauseButtons runs exactly one of these is visible: pause while this playlist
     * plays, play otherwise.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    private TrackInfoLoader streamInfo;
    /**
     * Index passed to AppLabels.getLabel to build the share text when no track text is available.
     */
    int sourceIndex = -1;
    /**
     * Sound request (1 ringtone, 2 notification, 3 alarm) and row index held while a permission
     * dialog or the system write-settings screen is open; -1 means nothing is pending.
     */
    private int pendingSoundType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Single Toast reused by showToast, so each new message replaces the text of the same toast
     * instead of creating another.
     */
    private Toast toast = null;

    // 0xDFFFFFFF until the toolbar colors have been resolved
    private int activeColor = -536870913;
    /**
     * Tint for the shuffle and repeat icons when their mode is off; applyToolbarColors derives it
     * from the toolbar theme and activeColor, and until then it holds the same start value as
     * activeColor.
     */
    private int inactiveColor = -536870913;

    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives; onStart binds only when both are false and onStop unbinds when either is true, so
     * each start binds from onStart at most once.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioService audioService;

    /**
     * As initialised only sharing is enabled, and no code in this class changes these flags, so
     * the context menu offers no ringtone, notification or alarm entries.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Keeps the share action in the options menu; when false the item is removed.
     */
    private boolean shareVisible = true;

    /**
     * Each receiver is registered with this manager in onStart only when its field is null, and
     * unregistered and nulled in onStop, so none is registered twice.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Visibility the blink runnable applies on its next run; it is flipped after every run.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on its thread; task callbacks post dialog changes through it
     * instead of touching dialogs directly.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Track index from the "AutoPlayTrack" intent extra, -1 when absent. It is played when the
     * service connects or the playlist view refreshes, and reset to -1 after the first of those
     * attempts.
     */
    private int autoPlayTrack = -1;
    /**
     * Inflated content of the info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;

    private AudioCacheService cacheService;
    private CacheSyncTask cacheTask;
    private boolean cacheBound;

    /**
     * Vibrant toolbar colour last applied to the controls bar background.
     */
    private int toolbarColor;

    /**
     * Connection for AudioService. On connect it refreshes the controls, reconciles the service's
     * playlist with this screen's, carries out any pending auto-play and repaints the shuffle and
     * repeat icons.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder holds a reference to the service instance; the null checks below keep a
            // reference that yields nothing from touching the playlist or starting playback.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            updatePlaybackUi();

            // A paused session on this same list restarts the blinking time label that marks the
            // pause.
            if (audioService != null && isPlayingThisPlaylist()
                && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service already plays a list matching this one, the service's own
                    // object replaces the local one so both share one current index and order; a
                    // different non-empty list in the service is left untouched so its playback
                    // goes on.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // we match. adopt the service playlist
                        playlist = servicePlaylist;
                        // Each playlist hand-off here resets startPosition to 0 and turns
                        // auto-resume off; the pause, stop, rewind and playTrack paths do the
                        // same.
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    // service has no playlist
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }

                // A track named by the launching intent takes priority over the generic request
                // for track 0; both requests are cleared so a later reconnect does not start
                // playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // Icons are drawn from the stored shuffle and repeat preferences, which getShuffleMode
            // and getRepeatMode read first.
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // On connect the cache file in use is set, and this screen's own cache file name is
            // handed to mergeAndDeleteCache.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1593095999_5106f94a3f_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            streamInfo = null;
        }
    };

    // Toggles the current time label on and off while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable()
    {
        @Override
        public void run()
        {
            // Applies the current value, then flips it, so successive runs alternate the label
            // between shown and hidden.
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

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * A vibrant colour of -1 leaves the controls bar background unchanged; the body text colour is
     * always forwarded, and applyToolbarColors treats -1 as a request to derive tints from the
     * toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int bodyTextColor)
    {
        // Update controls bg color
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;
            // The stub with this id is gone once onCreate has inflated it, so the lookup finds the
            // controls only if their layout root carries the same id; without a match the
            // background stays unchanged.
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        // Update foreground colors based on body text color
        applyToolbarColors(bodyTextColor);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1593095999_5106f94a3f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return PLAYER_TYPE;
    }

    /**
     * For PLAYER_TYPE "Audio" this yields "audio_event".
     */
    private static String getAnalyticsEvent()
    {
        return (PLAYER_TYPE).toLowerCase() + "_event";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Row taps from PlaylistAdapter arrive here; a negative index is ignored and any other goes
     * straight to playTrack.
     */
    @Override
    public void onTrackClicked(int listIndex)
    {
        if (listIndex < 0) return;
        playTrack(listIndex);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * The row's track index becomes each item's id and the group id names the action (6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share), which onContextItemSelected decodes. An index
     * outside the playlist adds nothing, so no entries appear.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex)
    {
        boolean localPlaylist = playlist != null && playlist.isValidIndex(trackIndex);

        if (localPlaylist) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info is offered only when the row has an item; otherwise the header falls
                // back to the generic menu title.
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasCellularRadio()) { // No point in allowing the user to choose a ringtone if he's on wifi only.
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the item id into a track index and the group id into an action. An id of -1 and
     * unlisted groups go to the superclass; every handled group returns true, even when its action
     * could not run because a playlist, service or flag was missing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) return super.onContextItemSelected(item);
        int groupId = item.getGroupId();

        // Opening dialog 3 starts the lookup: onPrepareDialog reads pendingInfoItem and runs the
        // matching loader task.
        if (groupId == 6) { // track info
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    pendingInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }

        Intent intent = null;

        switch (groupId) {
            case 1: {
                if (ringtoneEnabled) {
                    // Changing a system sound needs write-settings access first. Without it the
                    // user is sent to the system screen, and onActivityResult resumes with the
                    // storage permission step for the same pending track.
                    if (canWriteSettings()) {
                        requestStorageThenSet(1, trackIndex);
                    } else {
                        requestWriteSettingsThenSet(1, trackIndex);
                    }
                }
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(2, trackIndex);
                    } else {
                        requestWriteSettingsThenSet(2, trackIndex);
                    }
                }
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(3, trackIndex);
                    } else {
                        requestWriteSettingsThenSet(3, trackIndex);
                    }
                }
                break;
            }
            case 4: {
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String listeningText = buildListeningText(audioItem);
                            if (listeningText.length() == 0) {
                                String defValue = AppLabels.getLabel(this, sourceIndex);
                                listeningText = getString(R.string.listening_to, defValue);
                            }
                            // Shares the text as plain text with ACTION_SEND; startActivity is
                            // reached only when an item was found.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                break;
            }
            // Cache-then-play for a downloadable, non-live track. A PendingIntent that plays this
            // row from this playlist is handed to the cache service as the autoplay intent, and it
            // carries a second PendingIntent that asks PlaylistManager to load the saved playlist
            // file.
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // A fresh request code per PendingIntent keeps one made earlier for
                        // another track, with the same action and target, from being reused with
                        // its old extras.
                        int requestCode = RequestCodes.next();
                        Playlist localPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (localPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", localPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_5106f94a3f_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1593095999_5106f94a3f_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_5106f94a3f_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            // With a bound cache service the download is requested directly;
                            // otherwise the same request goes out as a DOWNLOAD intent that starts
                            // the service.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download without autoplay, under the same cacheable, non-live condition.
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.requestDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs a bound cache service; without one the request is dropped.
            case 13: {
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) cacheService.cancelDownload(audioItem.uri);
                }
                break;
            }
            // Both groups simply play the chosen row.
            case 14:
            case 15: {
                playTrack(trackIndex);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when the service plays this same list and the row is its
            // current track, so a menu opened on another row cannot affect the playing one.
            case 16: {
                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            // Rewinds the track to 0 when it is the one playing from this list, and records a
            // cached size of 0 for its uri when the cache service is bound; rows redraw only if
            // one of these happened.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean done = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(trackIndex), 0);
                        }
                        done = true;
                    } else if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(trackIndex), 0);
                        done = true;
                    }
                    if (done) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // Deletes the cached copy, through the bound service or by starting it with a DELETE
            // intent.
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(audioItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Control-bar buttons, dispatched by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) return;
        int id = view.getId();
        boolean localPlaylist = playlist != null;

        Intent intent;

        // Play hands the whole local playlist to the service and starts at its current index, or 0
        // without a playlist, whatever the service was playing before; nothing happens until the
        // service is connected.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", localPlaylist ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                startService(intent);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is on this list it moves to the previous track itself; otherwise
            // only the local selection moves and the rows redraw, without starting playback. Next
            // below works the same way.
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (localPlaylist) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (localPlaylist) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so the toggle switches it back to
            // SEQUENTIAL.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
            Playlist.RepeatMode mode = getRepeatMode();
            if (mode == Playlist.RepeatMode.OFF) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            } else if (mode == Playlist.RepeatMode.ONE_TRACK) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            } else if (mode == Playlist.RepeatMode.ALL_TRACKS) {
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            }
        }
    }

    /**
     * The active tint comes from the given colour, or from the toolbar theme when that is -1; the
     * inactive tint is then derived from the theme and the active tint. Buttons, title and times
     * get the active tint, shuffle and repeat icons the inactive one until updateModeIndicators
     * recolours them.
     */
    private void applyToolbarColors(int vibrantColor)
    {
        if (vibrantColor == -1) { // derive the active color from the toolbar theme
            int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            // An unresolved theme attribute leaves activeColor as it was.
            if (resId != 0) {
                int color = ThemeUtils.getThemeColor(this, resId);
                activeColor = ThemeUtils.getActiveColor(color);
            }
        } else {
            activeColor = vibrantColor;
        }

        // Default when the toolbar theme cannot be resolved: inactive equals active.
        inactiveColor = activeColor;

        int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            int toolbarTheme = ThemeUtils.getThemeColor(this, resId);
            inactiveColor = ThemeUtils.getInactiveColor(toolbarTheme, activeColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView songNameText = (TextView) findViewById(R.id.track_title);
        if (songNameText != null) {
            songNameText.setTextColor(activeColor);
        }
        TextView playingTimeText = (TextView) findViewById(R.id.time_current);
        if (playingTimeText != null) {
            playingTimeText.setTextColor(activeColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView durationText = (TextView) findViewById(R.id.time_total);
        if (durationText != null) {
            durationText.setTextColor(activeColor);
        }
    }

    /**
     * Inflates and wires the controls, restores saved state, then builds or requests the playlist:
     * from PlaylistManager when the list is expandable or a manager run is already active, or
     * synchronously from resource arrays otherwise. Theme-derived tints are applied last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_5106f94a3f_activity_title);

        // The controls live in a ViewStub; an inflated id of -1 (View.NO_ID) lets the inflated
        // layout keep its own root id, and the stub is hidden if inflation yields nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The null checks keep a button already found; updatePlayPauseButtons uses the same lazy
        // lookup.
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
        // Declares that row changes never resize the list itself, so RecyclerView need not
        // relayout its container for them.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending;
        // A saved in-progress lookup counts as pending track info, which changes the playlist load
        // below to a maximum age of 0 instead of 86400000 ms.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // These keys must stay identical to those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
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
            // Puts the saved title back before the service reports anything.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // With no manager run active the playlist is decided here; with one active, the result
        // arrives later through PlaylistManagerReceiver and only the refresh animation is resumed.
        if (!Audioplayer_1593095999_5106f94a3f_PlaylistManager.isRunning(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_5106f94a3f_track_types, R.array.Audioplayer_1593095999_5106f94a3f_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // With no info dialog showing or pending, a saved playlist up to 86400000 ms (24
                // hours) old is accepted; otherwise 0 is passed as the maximum age.
                long age = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                loadPlaylist(age);
            } else {
                // A non-expandable list is built at once from the four resource arrays, with the
                // stored shuffle and repeat modes and this class as owner.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audioplayer_1593095999_5106f94a3f/playlist_20";
                expander = expander.fromResources(this, R.array.Audioplayer_1593095999_5106f94a3f_track_files, R.array.Audioplayer_1593095999_5106f94a3f_track_titles, R.array.Audioplayer_1593095999_5106f94a3f_track_descriptions, R.array.Audioplayer_1593095999_5106f94a3f_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();

                refreshPlaylistView();
            }
        } else {
            // A fresh start recomputes the expandable flag; a recreated screen keeps the restored
            // values.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_5106f94a3f_track_types, R.array.Audioplayer_1593095999_5106f94a3f_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1593095999_5106f94a3f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();
        // Theme-derived tints are applied now; onToolbarSwatchReady may replace them later with
        // swatch colours.
        applyToolbarColors(-1);
    }

    /**
     * Cancels any running info lookup and drops the pending item and the service reference before
     * the superclass tears down.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the scroll row and playlist state each time the screen leaves the foreground, and
     * clears the retain flag.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Reads the player type, binds AudioService with the START action unless a binding exists or
     * is underway, and registers the three local receivers. updatePlaybackUi runs now with
     * whatever service reference is held, and runs again from onServiceConnected.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
            // onStop unbinds.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache task,
     * unbinds the service and unregisters every receiver. The title view and seek bar are dropped
     * so they are looked up afresh, which also stops progressUpdater from rescheduling itself.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1593095999_5106f94a3f_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * For expandable lists only: resets ads, then an EXPANDED manager status starts a new
     * expansion and a SAVED status a load accepting data up to 86400000 ms old; other statuses do
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1593095999_5106f94a3f_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Flags the retain request before delegating to the superclass.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes every value onCreate reads back. The info dialog's scroll offset is read from its
     * view only while that dialog is showing; otherwise no scroll value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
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

    /**
     * When visible, share is always placed in the action bar; the refresh item is kept only with
     * needRefreshAction, and a refresh animation requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareVisible) {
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

    /**
     * Checks the submenu entry matching each stored mode: any shuffle mode other than SEQUENTIAL
     * checks the on entry, and any repeat mode other than ONE_TRACK or ALL_TRACKS checks the off
     * entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item;
        SubMenu subMenu;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = subMenu.findItem(id);
                if (shuffleItem != null) shuffleItem.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = mode == Playlist.RepeatMode.ONE_TRACK ? R.id.repeat_mode_single : (mode == Playlist.RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
                MenuItem repeatItem = subMenu.findItem(id);
                if (repeatItem != null) repeatItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stop, current track, refresh and share are handled here. Shuffle entries change the mode but
     * leave done false, so they still reach the superclass; repeat entries need a playlist and
     * without one fall through unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        Intent intent;
        Playlist.RepeatMode repeatMode = null;
        Playlist.ShuffleMode shuffleMode = null;

        boolean done = false;

        if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(intent);
            }
            done = true;
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            done = true;
        } else if (id == R.id.refresh) {
            // The scroll row is saved before expansion so the rebuilt list can return to it in
            // refreshPlaylistView.
            saveListPosition();
            expandPlaylist();
            getAnalyticsEvent();
            getActivityTitleForAnalytics();
            done = true;
        } else if (id == R.id.share) {
            // Prefers the service's prepared track: its title unless it is the no-track text, then
            // its uri after a space when shareable. Without a prepared service the playlist's
            // current item is described, and an empty result falls back to the app label from
            // AppLabels.
            String listeningText = "";
            if (audioService != null && audioService.isPrepared()) {
                String title = audioService.getTrackTitle();
                boolean hasTitle = title != null && title.length() > 0 && !title.equals(getString(R.string.no_track));
                if (hasTitle) {
                    listeningText = getString(R.string.listening_to, title);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.hasShareableUri()) {
                    listeningText += (listeningText.length() > 0 ? " " : "") + audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                listeningText = buildListeningText(playlist.getCurrentItem());
            }
            if (listeningText.length() == 0) {
                String defValue = AppLabels.getLabel(this, sourceIndex);
                listeningText = getString(R.string.listening_to, defValue);
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
            startActivity(intent);
            done = true;
        } else if (id == R.id.shuffle_mode_off) {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        } else if (id == R.id.shuffle_mode_on) {
            shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                repeatMode = Playlist.RepeatMode.OFF;
                done = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                repeatMode = Playlist.RepeatMode.ONE_TRACK;
                done = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                done = true;
            }
        }
        if (repeatMode != null) {
            // A null message updates the mode and icon without a toast.
            setRepeatMode(repeatMode, null);
        }
        if (shuffleMode != null) {
            setShuffleMode(shuffleMode, null);
        }
        return done || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    /**
     * Dialog 2 shows track info around a freshly inflated trackInfoView; dialog 3 is an
     * indeterminate progress dialog shown while info loads. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result = null;
        switch (id) {
            case 2: // track info
                // Each creation replaces trackInfoView, so onPrepareDialog always fills the view
                // that belongs to the current dialog.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .a(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The click listener and the cancel listener both clear
                            // showingTrackInfo, so a dismissed dialog is not refilled or restored
                            // after rotation.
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
            case 3: // get track info
                final ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling stops the lookup, forgets the item and removes the dialog so the next
                // showDialog(3) builds a new one; with no task running, cancelling only closes it.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dlg)
                    {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Runs every time a managed dialog is shown, so dialog 2 is refilled from the track info
     * fields and dialog 3 starts a new lookup from pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // track info
                // Every section below follows one rule: heading, divider and text are shown
                // together when the field is non-empty and all hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A null or empty title shows the track_has_no_title text instead.
                        boolean isEmpty = trackInfoTitle == null || trackInfoTitle.length() == 0;
                        titleText.setText(isEmpty ? getString(R.string.track_has_no_title) : trackInfoTitle);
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
                            // The scroll is posted so it runs after the new text has been laid
                            // out; the offset is the restored value, or 0 for newly shown info.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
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
            // Live streams are queried over the network unless their uri is the last one that gave
            // no info, in which case empty info is shown at once. Other tracks are read from an
            // asset file descriptor or from their uri.
            case 3: { // get track info
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingInfoItem = item;
                            TrackInfoLoader loader = new TrackInfoLoader() {

                                @Override
                                public void onTrackInfoLoaded(ShoutcastInfo info) {
                                    showTrackInfo(item, info);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(loader);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingInfoItem = item;
                        TrackInfoLoader loader = new TrackInfoLoader() {

                            @Override
                            public void onTrackInfoLoaded(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(loader);
                            infoTask = task;
                            try {
                                // asset path is the playlist folder plus the file name
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // For folder "music" and uri "a.mp3" the asset opened is
                                // "music/a.mp3"; a null or empty folder leaves the uri as it is.
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // descriptor; the catch then forgets the task and item and removes
                                // the progress dialog.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingInfoItem = null;
                                // Removal is posted so it happens after this onPrepareDialog call
                                // for the same dialog has returned.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileTrackInfoTask task = new FileTrackInfoTask(loader);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so saved state still holds
     * the latest title.
     */
    private void setTrackTitle(String titleText)
    {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    private void setTotalTime(String timeText)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTime(String timeText)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Moves the local current index, then, when the adapter has an item at that index and the
     * service is known, hands the playlist to the service and sends a PLAY intent for the index.
     * The title view is dropped to be looked up again, and an unbound service is bound with the
     * same intent.
     */
    private void playTrack(int index)
    {
        if (playlist != null) playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The adapter decides whether the index is playable; with no adapter or no item only the
        // local index changes.
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem == null || audioService == null) return;
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(),
            null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
        startService(intent);

        trackTitleView = null;
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlaybackUi();
        }
    }

    /**
     * Stores the first fully visible row (0 when none is fully visible) and, with a playlist, its
     * player state name and current index in this activity's private preferences; commit writes
     * synchronously.
     */
    private void saveListPosition()
    {
        if (layoutManager == null) return;

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) index = 0;

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putInt("listIndex", index);
        if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * Scrolls to the stored row, or to 0 when none was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) return;
        int index = prefs.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Returns the listening_to text for the item. The subtitle is the title with album, artist and
     * year in brackets, comma-separated in that order and each only if non-empty, followed by the
     * uri after a space when shareable. For title "Song", album "Live", artist "Band" and no year
     * the subtitle is "Song (Live, Band)".
     */
    private String buildListeningText(AudioItem audioItem)
    {
        String subtitle = "";
        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                String title = audioItem.title;
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    subtitle = title + " (";
                    if (hasAlbum) {
                        subtitle += album;
                        if (hasArtist) {
                            subtitle += ", " + artist;
                        }
                        if (hasYear) {
                            subtitle += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            subtitle += artist;
                            if (hasYear) {
                                subtitle += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                subtitle += year;
                            }
                        }
                    }
                    subtitle += ")";
                } else {
                    subtitle = title;
                }
                if (audioItem.hasShareableUri()) {
                    if (subtitle.length() > 0) {
                        subtitle += " ";
                    }
                    subtitle += audioItem.uri;
                }
            } else {
                // Without a title the uri alone is used, whether or not it counts as shareable; a
                // null item gives an empty subtitle.
                if (audioItem.uri != null && audioItem.uri.length() > 0) {
                    subtitle = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, subtitle);
    }

    /**
     * Reads REPEAT_MODE with OFF as default; Enum.valueOf throws IllegalArgumentException if the
     * stored name is not a RepeatMode constant.
     */
    private Playlist.RepeatMode loadRepeatMode()
    {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = Playlist.RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return result;
    }

    /**
     * Applies the mode to the service and local playlist, redraws the icon, stores it under
     * REPEAT_MODE and shows the message when non-empty. getRepeatMode reads this preference first,
     * so the stored value is what later lookups return.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * ONE_TRACK uses the repeat-one icon, OFF and ALL_TRACKS the plain repeat icon, and only OFF
     * keeps the inactive tint. For ALL_TRACKS the primary colour filter set first is replaced by
     * the final SRC_IN filter; a null mode is drawn like OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView repeatIndicatorImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicatorImageView != null) {
            int color = inactiveColor;
            if (mode == Playlist.RepeatMode.OFF) {
                repeatIndicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            } else if (mode == Playlist.RepeatMode.ONE_TRACK) {
                repeatIndicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                color = activeColor;
            } else if (mode == Playlist.RepeatMode.ALL_TRACKS) {
                repeatIndicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                int colorAccent = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                repeatIndicatorImageView.setColorFilter(colorAccent);
                color = activeColor;
            } else {
                repeatIndicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicatorImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return;
            }
            repeatIndicatorImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SHUFFLE only switches to the active tint and keeps the current icon; SEQUENTIAL and a null
     * mode set the shuffle icon in the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        ImageButton shuffleIndicatorImageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicatorImageButton != null) {
            int color = inactiveColor;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                color = activeColor;
            } else if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleIndicatorImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
            } else {
                shuffleIndicatorImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicatorImageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return;
            }
            shuffleIndicatorImageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Turning shuffle on reshuffles the local list; the service's list is shuffled separately only
     * when its order then differs from the local one, so a shared or identically ordered list is
     * not shuffled twice. The mode is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The toast is created once with empty text and then reused; a null or empty message shows
     * nothing.
     */
    private void showToast(String message)
    {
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

    private void startBlink()
    {
        if (blinker != null) blinker.start();
    }

    /**
     * Stops the blinker and forces the label visible so a stop during the hidden phase does not
     * leave it blank; both steps need the label view.
     */
    private void stopBlink()
    {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also fetches the seek bar again if onStop dropped it.
     */
    private void resetProgress()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
     * for ringtones a cellular radio; each failure has its own toast. On success
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int soundType)
    {
        boolean mounted = isStorageMounted();

        if (mounted) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (audioItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasCellularRadio() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have labels; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int soundType)
    {
        String result = null;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return result;
    }

    /**
     * Mode 1, 2 or 3 maps to TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. The mode also serves
     * as the permission request code, so onRequestPermissionsResult can tell which sound to set
     * while the row waits in pendingTrackIndex. With permission already held the sound is set at
     * once and the pending pair cleared.
     */
    private void requestStorageThenSet(int soundMode, int selectedIndex)
    {
        this.pendingSoundType = soundMode;
        this.pendingTrackIndex = selectedIndex;
        boolean canWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;

        if (canWrite) {
            switch (soundMode) {
                case 1:
                    setAsSound(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(selectedIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            this.pendingSoundType = -1;
            this.pendingTrackIndex = -1;
        } else {
            // When the platform indicates an explanation is due, a confirm dialog asks first: the
            // positive button requests the permission with pendingSoundType as the code, and any
            // other button or a cancel drops the pending request.
            boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldExplain) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_5106f94a3f.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingSoundType);
                                break;
                            }

                            default:
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, onClickListener, onCancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, soundMode);
            }
        }
    }

    /**
     * Explains the need, then opens the system write-settings screen for this package with request
     * code 50; onActivityResult continues with the storage step if access was granted there.
     */
    private void requestWriteSettingsThenSet(int settingsMode, int selectedIndex)
    {
        this.pendingSoundType = settingsMode;
        this.pendingTrackIndex = selectedIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, 50);
                        break;
                    }

                    default:
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        };
        this.showConfirmDialog(message, onClickListener, onCancelListener);
    }

    /**
     * The same listener is given to the builder twice and tells buttons apart by its which
     * argument; a cancel goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .a(confirmListener)
            .b(confirmListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Request codes 1 to 3 match the sound modes; other codes go to the superclass. An empty
     * result array, as delivered when the request is interrupted, counts as a denial, and the
     * pending pair is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingSoundType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * True only for the fully mounted, writable state; read-only media counts as unavailable.
     */
    private static boolean isStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Assumes a radio when no TelephonyManager is available; otherwise a phone type of NONE means
     * there is none.
     */
    private boolean hasCellularRadio()
    {
        boolean hasCellularRadio = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasCellularRadio = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasCellularRadio;
    }

    /**
     * Only request code 50, the write-settings screen, is handled; resultCode is not consulted,
     * access is rechecked directly, and the storage step resumes if a request is still pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingSoundType != -1 && pendingTrackIndex != -1) {
                    requestStorageThenSet(pendingSoundType, pendingTrackIndex);
                }
            } else {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below Build.VERSION_CODES.M there is no runtime grant for this, so writing is treated as
     * allowed; from M on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        boolean canWriteSettings = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        if (!canWriteSettings) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * True when both the service and the local playlist exist and the service's list is the same
     * one; many UI updates and every service broadcast are ignored when false.
     */
    private boolean isPlayingThisPlaylist()
    {
        return !(audioService == null || playlist == null)
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service gives for that name.
     */
    private boolean isCachedFilePresent(String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
            && new File(cacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * Shared file for the shuffle and repeat modes, separate from the per-activity preferences
     * that hold the list position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The playlist object travels through the manager's static pending slot, not the intent; the
     * intent carries only the action and the file name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.action.SAVE",
            null, this, Audioplayer_1593095999_5106f94a3f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_5106f94a3f_playlist.json");
        Audioplayer_1593095999_5106f94a3f_PlaylistManager.setPendingPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxAge goes to the manager in milliseconds; PlaylistManagerReceiver handles PLAYLIST_LOADED
     * by adopting the list and PLAYLIST_NOT_LOADED by starting an expansion.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.action.LOAD",
            null, this, Audioplayer_1593095999_5106f94a3f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_5106f94a3f_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Sends the manager a playlist built with the path, source, current modes and owner, plus the
     * ids of the four resource arrays and a request to save after expanding, then starts the
     * refresh animation, which the EXPANDED broadcast or an ERROR_EXPANDING error stops.
     */
    private void expandPlaylist()
    {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.action.EXPAND",
            null, this.getApplicationContext(), Audioplayer_1593095999_5106f94a3f_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Audioplayer_1593095999_5106f94a3f/playlist_20";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1593095999_5106f94a3f_PlaylistManager.setPendingPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_5106f94a3f_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_5106f94a3f_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_5106f94a3f_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_5106f94a3f_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_5106f94a3f_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, otherwise swaps its playlist, then scrolls to the saved
     * row. Auto-play then starts only when the service is stopped, or paused on another list, so
     * ongoing playback of this list is not interrupted; autoPlayTrack is cleared either way.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                this, playlist, R.layout.audio_list_row_audioplayer_1593095999_5106f94a3f));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
            } else return;
            pendingAutoPlay = false;
        }
    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as default; an unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode loadShuffleMode()
    {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = Playlist.ShuffleMode.valueOf(
                prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return result;
    }

    /**
     * The stored preference wins; the playlist and then the service are asked only when
     * preferences are unavailable, with OFF as the final default.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                repeatMode = audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order of sources as getRepeatMode, with SEQUENTIAL as the final default.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                shuffleMode = audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    // Hands the given playlist to the service, keeping the service's current track when it plays the same list
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // When the service's list differs from the playlist field but is the same list as
        // newPlaylist, the track it is on is carried over: by its current index, or, if that index
        // is -1 or holds something other than the playing item, by finding the playing item and
        // then its uri. newPlaylist also takes the service's playback state before the service is
        // switched to it.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareCompare();
                if (!servicePlaylist.matches(playlist)) {
                    // A service playing an unrelated list keeps it: the method returns before
                    // installing newPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) return;
                    int idx = servicePlaylist.getCurrentIndex();
                    if (idx == -1 || !AudioItem.same(servicePlaylist.getItem(idx), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            idx = newPlaylist.indexOf(audioItem);
                            if (idx == -1) {
                                idx = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            idx = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(idx)) newPlaylist.setCurrentIndex(idx);
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Passes the refresh item to MenuItemCompat when present and always clears the deferred-start
     * flag, so a later menu creation does not start the animation again.
     */
    private void stopRefreshAnimation()
    {
        if (refreshItem != null) {
            MenuItemCompat.a(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Without the menu item the request is only recorded; onCreateOptionsMenu calls back here once
     * the item exists.
     */
    private void startRefreshAnimation()
    {
        if (refreshItem != null) {
            MenuItemCompat.b(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Called from a loader callback. It clears the task state at once, then on the handler's
     * thread swaps the progress dialog for the info dialog. A live stream whose info is null or
     * identical to ShoutcastInfo.empty() has its uri recorded so the next request skips the
     * network.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    if (item.type.isLiveStream() && (info == null || info == ShoutcastInfo.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * With real info the title gains the stream title after two line separators, and the shoutcast
     * section lists status, listener counts, peak, maximum and bitrate on separate lines. Without
     * it the title is the item title and the section is empty and so hidden. Artist, album and
     * year are cleared in both cases.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info)
    {
        String line;
        if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = info.getTitle().length() > 0 ?
                item.title + separator + separator + info.getTitle()
                : item.title;

            // A non-zero status counts as online.
            String status = getString(info.status != 0
                ? R.string.metadata_status_online
                : R.string.metadata_status_offline);
            line = status + separator
                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator
                + getString(R.string.metadata_peak_listeners, info.peakListeners) + separator
                + getString(R.string.metadata_max_listeners, info.maxListeners) + separator
                + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            line = "";
        }
        trackInfoShoutcast = line;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles PlaylistManager results. A loaded or expanded list replaces the local one, takes the
     * stored modes, is synced to the service and redrawn; a failed load falls back to expansion,
     * and an expansion error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: true when the service holds no
                // list or the one being replaced, and in that case the new list is installed in
                // the service even where syncServicePlaylist returned early.
                boolean match = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_5106f94a3f_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // The loaded list is written back at once through savePlaylist.
                    savePlaylist();
                    if (match) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // Only the load path refreshes the controls and the blink state here.
                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean match = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1593095999_5106f94a3f_PlaylistManager.getLoadedPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (match) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (errorString != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus error = PlaylistStatus.valueOf(errorString);
                    switch (error) {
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

    /**
     * Maps AudioService broadcasts to control updates. Every broadcast is dropped while the
     * service plays another list, so the controls show only this screen's playback.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) return;

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState; a missing or unknown value makes
                // valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(value);
                switch (state) {
                    // Preparing already shows the pause button and a zeroed position, with the
                    // title taken from the service.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getTrackTitle());
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // A stop clears the title unless it already shows the no-track text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Rows redraw after every state broadcast, including states not listed above.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The SEEK_POSITION extra defaults to 0 and drives both the bar and the time
                    // label.
                    int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string; non-empty text that arrives while
                // stopped blanks the title unless it already shows no-track.
                if (titleText == null || titleText.length() == 0) {
                    titleText = getString(R.string.no_track);
                } else if (audioService != null
                    && audioService.getState() == AudioService.PlaybackState.Stopped
                    && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    titleText = "";
                }
                setTrackTitle(titleText);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (error != null) {
                    // A service error replaces the title text until the next title update.
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * True for a non-null uri different from the last one that returned no info; null is never
     * new, so the caller shows empty info for it.
     */
    private boolean isNewBadHtml(String html)
    {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Returns the controls to the idle look when the service is missing or on another list.
     * Otherwise it sizes the seek bar to the duration, shows position and total (-1 shown as
     * 0:00), replaces the title only when none useful is shown, and schedules progressUpdater one
     * second ahead while playing. A new seek listener is installed on each call.
     */
    private void updatePlaybackUi()
    {
        // Looked up every time because onStop drops the cached seek bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                // The bar's maximum is the track duration, so positions reported by the service
                // map straight onto it.
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getTrackTitle());
                }
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                String formattedDuration = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                setTotalTime(formattedDuration);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, and only while this list plays; the label follows the
                    // drag either way.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) audioService.seekTo(progress);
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
        }
    }

    /**
     * A playing flag of true still shows play when the service is on another list.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean playingThis = playing && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the position once and reposts itself 1000 ms later while the service plays; the
     * chain ends when playback stops or onStop clears the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Background pass reconciling each playlist item's cache record: synced records lose their
     * flag when storage is off or the file is missing, downloaded ones gain the flag or fall back
     * to NONE, queued ones are requested again when downloads are allowed, and stale PLAYING or
     * STREAMING states become STOPPED. The item the service is on gets PLAYING, STREAMING or
     * PAUSED. The result says whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be assigned before execute; doInBackground reads it without a null check.
         */
        Audioplayer_1593095999_5106f94a3f activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean dirty = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean storageEnabled = CacheSettings.isStorageEnabled();
                boolean downloadEnabled = CacheSettings.isDownloadEnabled();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // With the service on another list AudioItem.empty() is compared instead, and
                    // samePlaylist is false, so no row is treated as the one playing.
                    AudioItem streamingItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    // Cancellation is checked before each item, so cancelling in onStop ends the
                    // pass early.
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean streaming = audioItem.sameAs(streamingItem);
                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem item = activity.cacheService.getCacheItem(uri);
                            if (item.synced) {
                                // A synced record stays synced only while storage is enabled and
                                // its file exists.
                                if (!(storageEnabled && activity.isCachedFilePresent(item.fileName))) {
                                    activity.cacheService.setItemFlag(uri, false);
                                    dirty = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (storageEnabled && activity.isCachedFilePresent(item.fileName)) {
                                    activity.cacheService.setItemFlag(uri, true);
                                } else {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                }
                                dirty = true;
                            }
                            CacheItem.CacheState state = item.state;
                            // Downloads are requested again only for queued records of cacheable,
                            // non-live items, and only when downloading is allowed.
                            if (downloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.requestDownload(audioItem.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                && (!samePlaylist || !streaming)) {
                                activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                dirty = true;
                            }
                        }
                        if (samePlaylist && streaming) {
                            CacheItem.CacheState state;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    state = CacheItem.CacheState.STREAMING;
                                } else {
                                    state = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                // A current item that is neither playing nor paused, such as one
                                // stopped or preparing, keeps its record unchanged.
                                if (!activity.audioService.isPaused()) continue;
                                state = CacheItem.CacheState.PAUSED;
                            }
                            activity.cacheService.setItemState(uri, state);
                            dirty = true;
                        }
                    }
                } else {
                    // Without a service only the flag and downloaded-state checks run; playback
                    // states are left alone.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem item = activity.cacheService.getCacheItem(uri);
                            if (item.synced) {
                                if (storageEnabled && activity.isCachedFilePresent(item.fileName)) continue;
                                activity.cacheService.setItemFlag(uri, false);
                            } else {
                                if (item.state != CacheItem.CacheState.DOWNLOADED) continue;
                                if (storageEnabled && activity.isCachedFilePresent(item.fileName)) {
                                    activity.cacheService.setItemFlag(uri, true);
                                } else {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            dirty = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            return dirty;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Redraws rows only when the pass changed something and was not cancelled.
            Boolean dirty = (Boolean) result;
            if (!isCancelled() && dirty && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }
}
