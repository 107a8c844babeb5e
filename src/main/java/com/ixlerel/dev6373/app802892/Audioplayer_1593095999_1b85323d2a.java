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
 * Acts as its own button, track-click and context-menu listener, so the adapter and every control
 * call back into this one instance. Most handlers test audioService, playlist and cacheService for
 * null first, because a service may not be connected yet or its reference may be stale after
 * onStop.
 */
public class Audioplayer_1593095999_1b85323d2a
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Label id passed to AppLabels.getLabel to build the fallback share text when no track text is
     * available; nothing in this class assigns it.
     */
    int playerNameId = -1;

    /**
     * Context-menu group ids. onContextItemSelected switches on the group id while the item id
     * carries the track position, so each group value must stay distinct from every other group
     * value in this class.
     */
    private static final int MENU_GROUP_PLAY_AS_RINGTONE = 1;
    private static final int MENU_GROUP_PLAY_AS_NOTIFICATION = 2;
    private static final int MENU_GROUP_PLAY_AS_ALARM = 3;
    private static final int MENU_GROUP_SHARE_TRACK = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;

    /**
     * A second range of group ids for cache and transport actions, handled in the same switch.
     * onCreateTrackContextMenu adds none of these; it adds only the info, sound and share entries.
     */
    private static final int MENU_GROUP_PLAY_FROM_CACHE = 11;
    private static final int MENU_GROUP_DOWNLOAD_TO_CACHE = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_FROM_STREAM = 14;
    private static final int MENU_GROUP_PLAY_TRACK = 15;
    private static final int MENU_GROUP_PAUSE_TRACK = 16;
    private static final int MENU_GROUP_STOP_TRACK = 17;
    private static final int MENU_GROUP_RESTART_TRACK = 18;
    private static final int MENU_GROUP_REMOVE_FROM_CACHE = 19;

    /**
     * These codes double as the sound-type selector: setSoundWithPermission and
     * onRequestPermissionsResult map 1, 2 and 3 to ringtone, notification and alarm, and
     * pendingRequestCode holds one of them while a prompt or the settings screen is open.
     */
    private static final int RINGTONE_PERMISSION_REQUEST_CODE = 1;
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 2;
    private static final int ALARM_PERMISSION_REQUEST_CODE = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult matches it and then
     * replays the stored request code and track index through setSoundWithPermission.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 50;

    /**
     * Ids of the managed dialogs built in onCreateDialog and refilled in onPrepareDialog. The
     * progress dialog is shown first, starts the lookup when prepared, and is replaced by the info
     * dialog once metadata arrives.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static final String ANALYTICS_TYPE = "Audio";
    /**
     * Playlist file name passed to the manager for load, save and expand, and also baked into the
     * reload PendingIntent that rides along with a play-from-cache request.
     */
    private static final String PLAYLIST_FILE_NAME = "Audioplayer_1593095999_1b85323d2a_playlist.json";
    /**
     * Cache bookkeeping files given to the cache service as soon as it connects: the current file
     * is set, then this screen's cache file is merged and deleted.
     */
    private static final String CACHE_FILE_NAME = "Audioplayer_1593095999_1b85323d2a_cache.dat";
    private static final String CURRENT_FILE_NAME = "audio_cache.dat";

    /**
     * Path assigned to every PlaylistExpander built here, for both the direct resource build in
     * onCreate and the template published by expandPlaylist.
     */
    private static final String CUR_DIR = "Audioplayer_1593095999_1b85323d2a/playlist_67";
    /**
     * Resource arrays passed together to loadTracks and to the expand intent.
     * Playlist.hasExpandableTracks reads only the types and files arrays to decide whether a
     * playlist-manager round trip is needed.
     */
    private static final int RES_ID_PLAYLIST_FILES = R.array.Audioplayer_1593095999_1b85323d2a_track_files;
    private static final int RES_ID_PLAYLIST_TITLES = R.array.Audioplayer_1593095999_1b85323d2a_track_titles;
    private static final int RES_ID_PLAYLIST_DESCRIPTIONS = R.array.Audioplayer_1593095999_1b85323d2a_track_descriptions;
    private static final int RES_ID_PLAYLIST_TYPES = R.array.Audioplayer_1593095999_1b85323d2a_track_types;

    /**
     * Prefix for playlist-manager actions and broadcasts. Load, save and expand intents append
     * ".action.*" to it, and the receiver filter in onStart appends ".broadcast.*", so both sides
     * use the same string.
     */
    private static final String PLAYLIST_MANAGER_ID = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1b85323d2a.PlaylistManager";
    /**
     * Shared-preferences file holding the shuffle and repeat modes. List position, player state
     * and current track index go to the activity's own getPreferences file instead.
     */
    private static final String PREFS_FILE_NAME = "com.ixlerel.dev6373.app802892.AudioActivity";
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    /**
     * Bundle keys for what onSaveInstanceState writes and onCreate reads back, so a rotation keeps
     * an open info dialog, a pending metadata lookup, the deferred refresh spinner and the status
     * line.
     */
    private static final String BUNDLE_PENDING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_LAST_BAD7_HTML = "LastBad7Html";
    private static final String BUNDLE_TRACK_INFO_SHOWING = "ShowingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
    /**
     * Preference keys for the two modes. Values are stored as enum names and read back with
     * valueOf.
     */
    private static final String KEY_MODE_PLAYLIST = "PLAYLIST_MODE";
    private static final String KEY_MODE_REPEAT = "REPEAT_MODE";
    /**
     * Launch-intent extra naming a track index to start once the service and playlist are ready.
     * It is read only on a first creation; when absent, the default is -1, meaning no auto-play.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Milliseconds between progress updates, so while playing the seek bar and current time
     * refresh about once a second.
     */
    private static final int REPEAT_AFTER_DELAY = 1000;

    /**
     * This screen's playlist. It starts null and is filled by the direct build in onCreate or by a
     * manager broadcast. When the service already holds an equal playlist, it is replaced by the
     * service's own instance so both share one object.
     */
    private Playlist playlist;

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so the reference
     * can outlive the binding after onStop. serviceBound is the flag that tracks the binding
     * itself.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    private AudioCacheService cacheService;

    private static boolean firstStart = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable asks it
     * about the "material" parent.
     */
    private static AndromoActivity.ParentChecker reachabilityChecker = new AndromoActivity.ParentChecker();

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so none is registered twice in one start.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private LocalBroadcastManager broadcastManager;
    /**
     * Hold a request code and track index across a permission prompt or a visit to the settings
     * screen. A value of -1 in either field means nothing is pending, and each decline, cancel or
     * result path resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Tints for the bottom controls, replaced in applyToolbarColors. defaultColor tints the
     * transport buttons and labels, and activeColor, which that method takes from
     * ThemeUtils.getInactiveColor, tints the shuffle and repeat indicators in their off states.
     */
    private int defaultColor = 0xdfffffff;
    private int activeColor = 0xdfffffff;
    private int toolbarColor;

    /**
     * Cancelled in onStop so a running sync does not post a redraw to a stopped screen.
     */
    private CacheSyncTask cacheSyncTask;
    private boolean cacheBound;
    /**
     * These flags decide which entries onCreateTrackContextMenu adds, and onContextItemSelected
     * checks them again when an entry is chosen. The three sound flags start false and share
     * starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareIconVisible = true;
    /**
     * Flipped on each blink tick so the current-time label alternates between visible and
     * invisible while playback is paused.
     */
    private boolean timeBlinkOn = false;
    private BlinkController timeBlinker;
    /**
     * Set by onCreateOptionsMenu when the refresh action is kept, and nulled when it is removed.
     * While it is null, startRefreshAnimation can only record the request.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh animation was asked for before the menu item existed;
     * onCreateOptionsMenu starts it then. It is saved in the bundle so a spinner requested before
     * rotation resumes afterwards.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh action. onCreate sets it when the playlist has
     * expandable tracks, and the bundle carries it across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource tracks need the manager to expand them. It decides whether onStop
     * saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Scroll offset of the info dialog's scroll view, saved while the dialog is open and reapplied
     * after layout through a posted scrollTo.
     */
    int trackInfoScrollY;
    /**
     * When true, the first track is played once the service and the playlist are both available;
     * onCreate sets it false.
     */
    private boolean autoPlayPending;
    /**
     * Text shown by the info dialog. The metadata callback or showTrackInfo fills these fields,
     * the bundle keeps them across rotation, and onPrepareDialog reads them.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread, where the dialogs are added and removed.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Track whose metadata is being fetched. It is parcelled into the bundle so a recreated screen
     * still knows a lookup was under way, and it is cleared when results arrive, the lookup fails
     * or the progress dialog is cancelled.
     */
    AudioItem pendingTrack;
    /**
     * Compared with a track uri by differsFromLastHtml; a live stream's status is fetched only
     * when its uri differs. It is restored from the bundle in onCreate.
     */
    volatile String lastHtml;
    /**
     * The running metadata task, kept so cancelling the progress dialog or destroying the screen
     * can cancel it.
     */
    TrackInfoTask metadataTask;
    private TrackInfoLoader cacheLoader;

    private int displayRotation = -1;

    /**
     * Index from the launch intent, consumed once by onServiceConnected or updateAdapter and then
     * reset to -1, so a later rebind or reload does not play it again.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles the bind started in onStart or playTrack. On connect it reconciles this screen's
     * playlist with the service's, runs any pending auto-play and redraws the controls.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service; get() may yield null, which is why
            // later steps test audioService again before use.
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
            serviceBound = true;
            // Redraws first, before the playlists are reconciled, so the seek bar and title
            // already reflect a track the service was playing.
            updatePlaybackUi();
            // A paused service on this playlist restarts the blinking time label, because a
            // freshly created screen has no blinker running yet.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            // Reconciliation: a service with no playlist, or an empty one, adopts this screen's
            // playlist. A service already holding an equal playlist wins instead, so its current
            // index and order are kept and the adapter switches to its instance. Any other
            // playlist in the service is left untouched.
            if (playlist != null && audioService != null) {
                Playlist callerPlaylist = audioService.getPlaylist();
                boolean refresh = false;
                if (callerPlaylist == null || callerPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    // refresh is false at this point, so auto-resume is switched off in both
                    // branches.
                    audioService.setAutoResume(refresh);
                }
                else {
                    // isSamePlaylist decides sameness, not object identity. After this assignment,
                    // this screen and the service share one Playlist object, so index changes made
                    // here are seen by the service.
                    if (playlist.isSamePlaylist(callerPlaylist)) {
                        playlist = callerPlaylist;
                        audioService.errorCount = 0;
                        audioService.setAutoResume(refresh);
                        PlaylistAdapter a = (PlaylistAdapter)recyclerView.getAdapter();
                        if (a != null) {
                            a.setPlaylist(callerPlaylist);
                        }
                    }
                }
                // An index from the launch intent wins over autoPlayPending. Both are cleared
                // after use, so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else {
                    if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            // Icons are refreshed last, after the service reference is set. The saved preferences
            // are read first; the service is only a fallback in getShuffleMode and getRepeatMode.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Handles a binding to the cache service. Once connected, the context-menu cache actions call
     * the service directly instead of sending start intents to it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on, the download, cancel, restart and remove actions take the direct-call
            // branch.
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile(CURRENT_FILE_NAME);
            cacheService.mergeAndDeleteCache(CACHE_FILE_NAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Only the blink runnable is built here. BlinkController decides when it runs, and
     * startTimeBlink and stopTimeBlink drive it.
     */
    public Audioplayer_1593095999_1b85323d2a() {
        // Blinks the current time while playback is paused
        timeBlinker = new BlinkController(new Runnable() {
            @Override
            public void run() {
                // The label is looked up lazily by setCurrentTimeText, so until it exists a tick
                // changes nothing, not even the flag.
                if (currentTimeView != null) {
                    // The flag is read before it flips, so successive ticks go visible, invisible,
                    // visible, and so on.
                    currentTimeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                    timeBlinkOn = !timeBlinkOn;
                }
            }
        });
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_1b85323d2a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ANALYTICS_TYPE;
    }

    /**
     * Lower-cases the type and appends a suffix, giving "audio_event".
     */
    private static String getAnalyticsEventName() {
        return ANALYTICS_TYPE.toLowerCase() + "_event";
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions, and unregistered
     * in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Only the storage-write permission is requested in this class, so the first grant result
     * decides. On a grant, the request code picks the sound type and the track index stored before
     * the prompt is applied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_PERMISSION_REQUEST_CODE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_PERMISSION_REQUEST_CODE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_PERMISSION_REQUEST_CODE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Both pending values are reset after any result, the default branch included, so a later
        // return from the settings screen finds nothing to replay.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Records the code and index before anything else, because the rationale dialog's listener
     * reads pendingRequestCode later rather than this argument. With write access already granted,
     * the sound is applied at once; otherwise the flow either shows a rationale or goes straight
     * to the system prompt, whose answer comes back in onRequestPermissionsResult.
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        int permissionCheck = android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Not granted. When the system says a rationale is due, the user can decline in the app's
        // own dialog before the system prompt appears.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the stored pendingRequestCode, so that field must still
                                // hold the code when the button is pressed. The same code later
                                // chooses the sound type in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_1b85323d2a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            }
                            // Declining, or any button other than the positive one, clears both
                            // pending values so nothing is replayed later.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else {
            // Already granted: the code maps straight to a sound type. A code outside 1 to 3 does
            // nothing, and the pending values are cleared either way.
            switch (requestCode) {
                case RINGTONE_PERMISSION_REQUEST_CODE: {
                    setSoundFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case NOTIFICATION_PERMISSION_REQUEST_CODE: {
                    setSoundFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case ALARM_PERMISSION_REQUEST_CODE: {
                    setSoundFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Each caller's click listener continues the request on the positive button and clears the
     * pending fields for any other value. Its cancel listener clears them too, so a dismissed
     * dialog leaves nothing pending.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this).b(message).a(listener).b(listener).a(cancelListener).c().show();
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, track not a
     * live stream, and, for a ringtone only, a phone radio. When all pass, the item, the playlist
     * folder and the sound type go to SetRingtoneService, which reports back through a local
     * broadcast. Each failure shows a long toast naming its cause.
     */
    private void setSoundFromTrack(int trackIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            CharSequence text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(soundType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        // An invalid index leaves item null, which leads to the could-not-get-item toast rather
        // than a crash.
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            if (item != null) {
                if (!item.type.isLiveStream()) {
                    // Notification and alarm sounds skip the phone check. A ringtone needs
                    // telephony, and hasTelephony counts a null TelephonyManager as present.
                    if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        service.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(service);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    CharSequence text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(soundType));
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers pass a permission request code as soundType, so pendingRequestCode keeps the same
     * meaning here as in setSoundWithPermission. The positive answer opens the system
     * write-settings page for this package, and onActivityResult continues from the stored values.
     */
    private void requestWriteSettingsFor(final int soundType, final int trackIndex) {
        pendingRequestCode = soundType;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * The runtime check exists only from API level M (23); below that this method reports true, so
     * the flow goes straight to the storage-permission step.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * On return from the settings page, granted access with both pending values set continues with
     * the storage-permission step, while refused access drops the request. Every result, this one
     * included, also reaches the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST_CODE) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
                    setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A null TelephonyManager counts as telephony present, so only a device that reports
     * PHONE_TYPE_NONE is treated as phone-less.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Maps only the three RingtoneManager types to display strings. Any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return getString(resId);
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) from a row with no adapter
        // position, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        trackPlayEvent();
    }

    /**
     * Moves the playlist's current index first. If the adapter has an item at that position and a
     * service reference exists, the whole playlist goes to the service along with a play intent
     * carrying the index. With no service reference nothing starts, even though the index has
     * moved.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter a = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = a != null ? (AudioItem)a.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;
                audioService.setAutoResume(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1593095999_1b85323d2a.this, audioService.getClass());
                startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                startService(startIntent);
                // Clearing titleView makes updatePlaybackUi treat the title as unset and replace
                // it with the service's now-playing text, and makes the next setTrackTitle look
                // the view up again.
                titleView = null;
                // While not bound, the same intent also serves as the bind intent, and
                // onServiceConnected does the redraw; once bound, the redraw happens here.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * True while the info dialog should be open. onPrepareDialog fills the view only when it is
     * set, both close paths clear it, and the bundle keeps it across rotation.
     */
    boolean trackInfoShowing;
    private View trackInfoView;

    /**
     * The track position becomes each entry's item id, which onContextItemSelected reads back.
     * Nothing is added for an invalid position, and a null item gets the generic header and no
     * info entry.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check that
            // setSoundFromTrack makes before it starts the service.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(MENU_GROUP_PLAY_AS_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_GROUP_PLAY_AS_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_GROUP_PLAY_AS_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_GROUP_SHARE_TRACK, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Item id is the track position and group id is the action. Unknown groups go to the base
     * class, and every known group returns true even when its own checks failed and nothing
     * happened.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An item id of -1 carries no track position, so the selection is passed on unhandled.
        int touchedItemPos = item.getItemId();
        if (touchedItemPos != -1) {
            Intent intent = null;
            Intent cacheIntent, resultIntent;
            switch (item.getGroupId()) {
                // Track info takes two steps: the progress dialog is shown here, and
                // onPrepareDialog starts the lookup for pendingTrack.
                case MENU_GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(touchedItemPos);
                        if (playlistItem != null) {
                            pendingTrack = playlistItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Each sound entry first needs write-settings access on API level 23 and above,
                // then storage permission. Both steps carry the request code and the position, so
                // the right sound is applied after each round trip.
                case MENU_GROUP_PLAY_AS_RINGTONE: {
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(RINGTONE_PERMISSION_REQUEST_CODE, touchedItemPos);
                        }
                        else {
                            requestWriteSettingsFor(RINGTONE_PERMISSION_REQUEST_CODE, touchedItemPos);
                        }
                    }
                    break;
                }
                case MENU_GROUP_PLAY_AS_NOTIFICATION: {
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(NOTIFICATION_PERMISSION_REQUEST_CODE, touchedItemPos);
                        }
                        else {
                            requestWriteSettingsFor(NOTIFICATION_PERMISSION_REQUEST_CODE, touchedItemPos);
                        }
                    }
                    break;
                }
                case MENU_GROUP_PLAY_AS_ALARM: {
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(ALARM_PERMISSION_REQUEST_CODE, touchedItemPos);
                        }
                        else {
                            requestWriteSettingsFor(ALARM_PERMISSION_REQUEST_CODE, touchedItemPos);
                        }
                    }
                    break;
                }
                case MENU_GROUP_SHARE_TRACK: {
                    // The share text is the track's now-playing line, and an empty line falls back
                    // to the app label. Without a playlist or item, a toast is shown and no
                    // chooser opens.
                    String text = "";
                    if (shareAllowed) {
                        String itemTitle;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(touchedItemPos);
                            if (audioItem != null) {
                                itemTitle = buildNowPlayingText(audioItem);
                                if (itemTitle.length() == 0) {
                                    itemTitle = getString(R.string.listening_to, AppLabels.getLabel(this, playerNameId));
                                }
                                text = itemTitle;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Builds an AudioService play intent with the track index, player type 0, playlist
                // id, manager action prefix, an optional title, and a PendingIntent that reloads
                // the playlist file. That intent is wrapped in its own PendingIntent for the cache
                // service to fire after downloading. With no cache-service reference, the same
                // request goes out as a DOWNLOAD start intent with autoplay on.
                case MENU_GROUP_PLAY_FROM_CACHE: {
                    if (playlist != null) {
                        AudioItem fInfo = playlist.getItem(touchedItemPos);
                        if (fInfo != null && fInfo.isCacheable() && !fInfo.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code. The platform matches
                            // PendingIntents by request code and intent, ignoring extras, so
                            // reusing a code could hand back an older intent with stale extras.
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String trackName = fInfo.title;
                            cacheIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", touchedItemPos);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            String PLAYLIST_MANAGER = Audioplayer_1593095999_1b85323d2a_PlaylistManager.getActionPrefix();
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", PLAYLIST_MANAGER);
                            if (trackName != null && !trackName.isEmpty()) {
                                cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", trackName);
                            }
                            Intent managerIntent = Audioplayer_1593095999_1b85323d2a_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE_NAME);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), managerIntent, 0));
                            PendingIntent pending = PendingIntent.getService(this, requestCode,
                                    cacheIntent, 0);
                            if (pending != null) {
                                if (cacheService != null) {
                                    cacheService.download(fInfo.uri, false, true, pending);
                                }
                                else {
                                    resultIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    resultIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fInfo.uri);
                                    resultIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                    resultIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pending);
                                    startService(resultIntent);
                                }
                                trackPlayEvent();
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Queues a download without playing. Items that are not cacheable, and live
                // streams, are skipped, the same as for play-from-cache.
                case MENU_GROUP_DOWNLOAD_TO_CACHE: {
                    if (playlist != null) {
                        AudioItem fInfo = playlist.getItem(touchedItemPos);
                        if (fInfo != null && fInfo.isCacheable() && !fInfo.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(fInfo.uri);
                            }
                            else {
                                resultIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                resultIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fInfo.uri);
                                resultIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                startService(resultIntent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the cache-service reference; unlike download and remove, there
                // is no start-intent fallback.
                case MENU_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem fInfo = playlist.getItem(touchedItemPos);
                            if (fInfo != null) {
                                cacheService.cancelDownload(fInfo.uri);
                            }
                        }
                    }
                    break;
                }
                // Play from stream and plain play share one path, playTrack.
                case MENU_GROUP_PLAY_FROM_STREAM:
                case MENU_GROUP_PLAY_TRACK: {
                    playTrack(touchedItemPos);
                    trackPlayEvent();
                    break;
                }
                // Pause and stop act only when the service holds this same playlist and the chosen
                // row is its current track, so the entry does nothing on any other row.
                case MENU_GROUP_PAUSE_TRACK: {
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrent(touchedItemPos)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            cacheIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(cacheIntent);
                        }
                    }
                    break;
                }
                case MENU_GROUP_STOP_TRACK: {
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrent(touchedItemPos)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            cacheIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(cacheIntent);
                        }
                    }
                    break;
                }
                // Restart rewinds the service when it is on this track, and separately resets the
                // cached playback position to 0 when the cache service is present. The list is
                // redrawn if either happened, so the rows show the new state.
                case MENU_GROUP_RESTART_TRACK: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean stopAudio = (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrent(touchedItemPos));
                            if (stopAudio) {
                                audioService.errorCount = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                            }
                            boolean touchCache = stopAudio;
                            if (cacheService != null) {
                                cacheService.setPlaybackPosition(playlist.getTrackUri(touchedItemPos), 0);
                                touchCache = true;
                            }
                            if (touchCache) {
                                RecyclerView.Adapter a = recyclerView.getAdapter();
                                if (a != null) {
                                    a.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached download through the cache service, or through a DELETE start
                // intent when there is no reference.
                case MENU_GROUP_REMOVE_FROM_CACHE: {
                    if (playlist != null) {
                        AudioItem fInfo = playlist.getItem(touchedItemPos);
                        if (fInfo != null) {
                            if (cacheService != null) {
                                cacheService.deleteDownload(fInfo.uri);
                            }
                            else {
                                resultIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                resultIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fInfo.uri);
                                startService(resultIntent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * A null uri never counts as different, while a null lastHtml makes any non-null uri differ.
     */
    private boolean differsFromLastHtml(String html) {
        return (html != null) && !html.equals(lastHtml);
    }

    /**
     * Set when bindService is called and cleared in onStop. Together with serviceBound, it keeps
     * onStart from binding a second time before the connection callback arrives.
     */
    private boolean serviceBinding = false;

    /**
     * Reads the stored enum name with OFF as the default. The result is null only if no
     * preferences object came back, and a stored name that is not a constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString(KEY_MODE_REPEAT, Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Falls back in order: the saved preference, the playlist's mode, the service's mode, then
     * OFF. The later steps run only when the preference read returned null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                }
                else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same scheme as the repeat mode, with SEQUENTIAL as the stored default and the final
     * fallback.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString(KEY_MODE_PLAYLIST, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                }
                else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, shuffling each when
     * shuffle is turned on. It then updates the icon, saves the name and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's list is shuffled only when its order differs from the local one. When both
        // fields point to one shared instance, isSameOrder is true and the list is not shuffled a
        // second time.
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean same = playlist != null ? p.isSameOrder(playlist) : false;
                if (!same) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(KEY_MODE_PLAYLIST, mode.name());
                // commit writes synchronously, so the new mode is stored before any later
                // getShuffleMode call reads it.
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses a single Toast, so quick repeated taps on shuffle or repeat replace the message
     * instead of queueing one toast per tap.
     */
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
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, plus the playlist's player
     * state and current index. It runs on every pause and before a manual refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt(PREF_LIST_INDEX, index);
                    if (playlist != null) {
                        edit.putString(PREF_PLAYER_STATE, playlist.playerState.name());
                        edit.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Sets up the controls, restores rotation state, then takes one of three playlist paths: a
     * load through the manager when tracks need expanding, a direct build from resources
     * otherwise, or no request at all when a manager operation is already under way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593095999_1b85323d2a_activity_title);
        // The control bar is a ViewStub inflated here; the stub is hidden if inflation returns no
        // view.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) lets the inflated layout keep its own id instead
            // of being given a new one.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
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
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // justLoaded records that a metadata lookup was pending before recreation; it selects a
        // maximum cache age of 0 for the playlist load below.
        boolean justLoaded = false;
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(BUNDLE_TRACK_INFO_SHOWING);
            lastHtml = savedInstanceState.getString(BUNDLE_LAST_BAD7_HTML);
            pendingTrack = (AudioItem)savedInstanceState.getParcelable(BUNDLE_PENDING_TRACK_INFO);
            justLoaded = pendingTrack != null;
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            // The saved status line is shown right away, before any service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_EXPANDABLE);
        }
        Intent intent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Runs only when the manager is idle. Expandable tracks trigger a load whose maximum cache
        // age is 0 ms when the info dialog was open or a lookup was pending, and 86400000 ms, that
        // is 24 hours, otherwise.
        if (!Audioplayer_1593095999_1b85323d2a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasExpandableTracks(this, RES_ID_PLAYLIST_TYPES, RES_ID_PLAYLIST_FILES);
            if (playlistExpandable) {
                needRefreshAction = true;
                startPlaylistLoad(trackInfoShowing || justLoaded ? 0L : 86400000L);
            }
            else {
                // With no expandable tracks, the playlist is built synchronously from the resource
                // arrays with the saved modes, and the adapter gets it at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = CUR_DIR;
                Playlist.PlaylistExpander loaded = expander.loadTracks(this, RES_ID_PLAYLIST_FILES, RES_ID_PLAYLIST_TITLES,
                        RES_ID_PLAYLIST_DESCRIPTIONS, RES_ID_PLAYLIST_TYPES);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                updateAdapter();
            }
        }
        else {
            // The manager is busy, so no new request is sent, and its broadcast will deliver the
            // playlist. A first creation recomputes the refresh flags, while a recreated screen
            // keeps the saved ones; the spinner is started if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableTracks(this, RES_ID_PLAYLIST_TYPES, RES_ID_PLAYLIST_FILES);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1593095999_1b85323d2a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Passing -1 tells applyToolbarColors to take the tint from the toolbar theme.
        applyToolbarColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Builds the title plus a parenthesised list of whichever of artist, album and year are
     * non-empty, then appends the uri for remote items. With no title, the uri alone is used. The
     * result is always formatted into the listening_to string, even when empty. Example: title T,
     * artist A, no album, year Y gives "T (A, Y)"; album B alone gives "T (B)".
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            if ((item.title != null) && (item.title.length() > 0)) {
                text = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    }
                    else {
                        if (haveAlbum) {
                            text += album;
                            if (haveYear) {
                                text += ", " + year;
                            }
                        }
                        else {
                            if (haveYear) {
                                text += year;
                            }
                        }
                    }
                    text += ")";
                }
                // Remote items get their uri after a space, so a shared line also names where the
                // track comes from.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            }
            else {
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * -1 means the tint is derived from the theme; any other value is used as given. Transport
     * buttons and text take defaultColor, and the shuffle and repeat indicators take activeColor,
     * derived from defaultColor when the theme attribute resolves.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int colorSet = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            // When the theme attribute does not resolve, defaultColor keeps its previous value,
            // which at first is the field's initial tint.
            if (colorSet != 0) {
                color = ThemeUtils.getActiveColor(ThemeUtils.themedContext(this, colorSet));
                defaultColor = color;
            }
        }
        else {
            defaultColor = color;
        }

        activeColor = defaultColor;
        int colorSet = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (colorSet != 0) {
            activeColor = ThemeUtils.getInactiveColor(ThemeUtils.themedContext(this, colorSet), defaultColor);
        }

        ImageView button = (ImageView)findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView)findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(defaultColor);
        }
        TextView timeText = (TextView)findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(defaultColor);
        }
        button = (ImageView)findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        timeText = (TextView)findViewById(R.id.time_total);
        if (timeText != null) {
            timeText.setTextColor(defaultColor);
        }
    }

    /**
     * A colour of -1 leaves the bar background as it is. The digit colour is applied in every
     * case, so -1 there falls back to the theme tint.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int digitColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout bottomToolbar = (LinearLayout)findViewById(R.id.music_controls);
            if (bottomToolbar != null) {
                bottomToolbar.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(digitColor);
    }

    /**
     * Removes the share or refresh action when it is not wanted. A refresh requested before the
     * menu existed is started as soon as the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareIconVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * With no menu item yet, the request is kept in startProgressWhenReady for
     * onCreateOptionsMenu. With the item, the flag is cleared because the animation has started.
     */
    private void startRefreshAnimation() {
        boolean waitingForItem;
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            waitingForItem = false;
        }
        else {
            waitingForItem = true;
        }
        startProgressWhenReady = waitingForItem;
    }

    /**
     * Clears the deferred flag in every case, so a stop that comes before the menu exists also
     * cancels a pending start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the list position on every pause, and resets retainingInstance until the next
     * configuration change sets it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Cancels the metadata task so its callback does not open dialogs on a destroyed screen.
     * Clearing audioService here is the only place that reference is dropped.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                trackPlayEvent();
                handled = true;
                break;
            }
            // The repeat items count as handled only when a playlist exists; otherwise they go on
            // to the base class.
            case R.id.repeat_mode_off: {
                handled = true;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                handled = true;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                handled = true;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
            // The shuffle items leave handled false, so after the mode is set the base class sees
            // them as well.
            case R.id.shuffle_mode_off: {
                handled = false;
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                handled = false;
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                break;
            }
            // Prefers the service's now-playing text when the service is prepared, skipping the
            // no_track string, and appends the uri for remote items. Otherwise it uses the
            // playlist's current item, and the app label is the last fallback.
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 &&
                            !currentTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem curItem = audioService.getCurrentItem();
                    if (curItem != null && curItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += curItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item2 = playlist.getCurrentItem();
                    text = buildNowPlayingText(item2);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, playerNameId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Set by onRetainCustomNonConfigurationInstance during a configuration change, and reset in
     * onPause.
     */
    private boolean retainingInstance;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes everything onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable(BUNDLE_PENDING_TRACK_INFO, pendingTrack);
        }
        outState.putString(BUNDLE_LAST_BAD7_HTML, lastHtml);
        outState.putBoolean(BUNDLE_TRACK_INFO_SHOWING, trackInfoShowing);
        // The scroll offset is read from the dialog only while it is open; otherwise no offset is
        // stored and onCreate reads the default 0.
        if (trackInfoShowing && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(BUNDLE_TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(BUNDLE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service unless a bind is bound or under way, registers the three local
     * receivers, then redraws the controls. onStop undoes each of these steps.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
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
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(PLAYLIST_MANAGER_ID + ".broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // This can run before the connection arrives; with no service reference it shows the idle
        // state, and onServiceConnected redraws again.
        updatePlaybackUi();
    }

    private String statusText;

    /**
     * statusText keeps the last title even when no view exists, so it can be saved in the bundle
     * and compared with the no_track string.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Play and pause swap visibility. Pause shows only when the caller reports playing and the
     * service holds this same playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the seek bar, time labels, title and buttons from the service. When there is no
     * service reference, or the service holds another playlist, every control is reset to the idle
     * state and the list is redrawn.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title replaces the current one only when none is shown yet or
                    // the no_track string is shown, so an error message set earlier stays.
                    if ((titleView == null) || (statusText == null) ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    // -1 from the service means no position, so the bar goes to 0 and the label to
                    // 0:00; the duration is treated the same way below.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second progress loop; progressUpdater then reposts
                        // itself while the service reports playing.
                        seekBar.postDelayed(progressUpdater, REPEAT_AFTER_DELAY);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call. Only drags by the user seek, and only
                // on this playlist, but the time label follows the thumb in either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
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
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True whenever the service holds the same playlist, whatever the playback state, paused and
     * stopped included.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean playing = false;
        if (audioService != null) {
            if (playlist != null) {
                playing = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        return playing;
    }

    private void trackPlayEvent() {
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Publishes a playlist template (path, modes, owner) through the manager's static setter
     * before starting the service, then asks the manager to expand the resource arrays and save
     * the result to the playlist file. The answer comes back as a PLAYLIST_EXPANDED or ERROR
     * broadcast.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(PLAYLIST_MANAGER_ID + ".action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_1b85323d2a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = CUR_DIR;
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1593095999_1b85323d2a_PlaylistManager.setLastPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", RES_ID_PLAYLIST_FILES);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", RES_ID_PLAYLIST_TITLES);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", RES_ID_PLAYLIST_DESCRIPTIONS);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", RES_ID_PLAYLIST_TYPES);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Asks the manager to load the saved playlist file, passing the maximum cache age in
     * milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second
     * one leads to expandPlaylist.
     */
    private void startPlaylistLoad(long maxAgePlaylistCacheMilliseconds) {
        Intent loadIntent = new Intent(PLAYLIST_MANAGER_ID + ".action.LOAD",
                null, this, Audioplayer_1593095999_1b85323d2a_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgePlaylistCacheMilliseconds);
        startService(loadIntent);
    }

    /**
     * Publishes the current playlist through the manager's static setter, then asks the manager to
     * write it to the playlist file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(PLAYLIST_MANAGER_ID + ".action.SAVE",
                null, this, Audioplayer_1593095999_1b85323d2a_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Audioplayer_1593095999_1b85323d2a_PlaylistManager.setLastPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Creates the adapter on first use or swaps its playlist, restores the scroll position, then
     * consumes any auto-play request.
     */
    private void updateAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1593095999_1b85323d2a));
        }
        else {
            PlaylistAdapter a = (PlaylistAdapter)recyclerView.getAdapter();
            if (a != null) {
                a.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist p = audioService.getPlaylist();
                boolean same = playlist.isSamePlaylist(p);
                // Auto-play starts only when the service is stopped, or paused on a different
                // playlist, so audio that is playing is not interrupted. The request is cleared
                // whether or not it ran.
                if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            }
            else {
                if (autoPlayPending) {
                    Playlist p = audioService.getPlaylist();
                    boolean same = playlist.isSamePlaylist(p);
                    if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping the current track position
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service reference or a new playlist, nothing happens.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service's playlist is not this screen's old playlist but describes the
                // same tracks as the new one, the current index is carried over. It comes from the
                // service's list when that list's item at the index is the one playing; otherwise
                // the playing item is looked up in the new list, first by item and then by uri.
                if (!current.matches((Object)playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // -1 means the service's list has no current track, which sends the lookup to
                    // the new list.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list also takes over the service's playback state, so saving it records
                // whether it was playing.
                newPlaylist.playerState = audioService.getState();
            }
            // Every path except the early return ends with the service holding the new playlist,
            // including the case where the service had none.
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds, unregisters the receivers, and drops cached views so the next start
     * looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean inProgress = Audioplayer_1593095999_1b85323d2a_PlaylistManager.isSavingOrExpanding(this);
            if (!inProgress) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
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
        // titleView and seekBar are looked up again lazily after the next start.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * For expandable playlists, acts on the manager's last recorded status: EXPANDED leads to
     * another expansion, SAVED to a load with a 24-hour age limit, and any other status to
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1593095999_1b85323d2a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if (status == PlaylistStatus.SAVED) {
                    startPlaylistLoad(86400000L);
                }
            }
        }
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Makes the label visible after stopping, because the blinker may have stopped on an invisible
     * tick.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted through the seek bar, so it runs on the UI thread. It reposts itself while the
     * service reports playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
                else {
                    seekBar.setProgress(pos);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, REPEAT_AFTER_DELAY);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this screen's playlist to the service first, then plays its
                    // current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1593095999_1b85323d2a.this, audioService.getClass());
                    startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                    trackPlayEvent();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service when it holds this playlist. Otherwise they
                // only move the local current index and redraw the list, without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Toggles between the two modes, with a toast naming the new state.
                Playlist.ShuffleMode sMode = getShuffleMode();
                if (sMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF: {
                        Playlist.RepeatMode nMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(nMode, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        Playlist.RepeatMode nMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(nMode, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        Playlist.RepeatMode nMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(nMode, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the icon, saves the mode
     * synchronously, and shows a toast when a message is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(KEY_MODE_REPEAT, mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF shows the plain icon in the dimmer tint, ONE_TRACK the single-track icon in the full
     * tint, and ALL_TRACKS the plain icon in the full tint; an unknown mode is drawn as OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                default:
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getColorAttr(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * SHUFFLE only changes the tint; SEQUENTIAL also resets the drawable.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        final ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SHUFFLE: {
                    shuffleIndicator.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL:
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Receives stream status for a live stream. It clears the task and pendingTrack, then, on the
     * UI thread, swaps the progress dialog for the info dialog. Artist, album and year are blanked
     * because stream status carries none of them.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastText = "";
                    // The empty-info marker is compared by identity, so only that exact instance
                    // counts as no info.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String lineBreak = System.getProperty("line.separator");
                        // With stream song S and track title T, the title reads T, a blank line,
                        // then S; with an empty song only T is shown.
                        trackInfoTitle = info.getSongTitle().length() > 0 ?
                                item.title + lineBreak + lineBreak + info.getSongTitle() :
                                item.title;
                        // The status block reads online or offline, then current and unique
                        // listeners, peak, maximum and bitrate, one per line.
                        shoutcastText = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastText += lineBreak + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        shoutcastText += lineBreak + getString(R.string.metadata_peak_listeners, info.peakListeners);
                        shoutcastText += lineBreak + getString(R.string.metadata_max_listeners, info.maxListeners);
                        shoutcastText += lineBreak + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * Managed dialogs: each is built here once per activity, and onPrepareDialog refills it before
     * every show, including a show restored after rotation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and clears pendingTrack,
                // so no lookup stays pending.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields and its scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            // Both close paths clear trackInfoShowing, so onPrepareDialog and the
                            // saved state no longer treat the dialog as open.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                trackInfoShowing = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                trackInfoShowing = false;
                            }
                        })
                        .c();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // A restored info dialog is refilled only if it was open.
                if (!trackInfoShowing) {
                    return;
                }
                // Each section's heading, divider and text are shown only when that field is
                // non-empty, so fields a live stream or an untagged file lacks disappear entirely.
                if (trackInfoView != null) {
                    TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // An empty title falls back to the track_has_no_title string.
                        text.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text is laid out, once
                            // the content height is known.
                            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroller.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Preparing the progress dialog is what starts the lookup, for the track stored in
            // pendingTrack.
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingTrack;
                // With nothing to look up, removing the dialog is posted so it happens after the
                // current show completes.
                if (item == null) {
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                    break;
                }
                // A live stream's status is fetched only when its uri differs from lastHtml.
                // Otherwise the info dialog opens at once with empty stream info.
                if (item.type.isLiveStream()) {
                    if (differsFromLastHtml(item.uri)) {
                        pendingTrack = item;
                        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.ShoutcastListener() {
                            @Override
                            public void onShoutcastInfoLoaded(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }
                        });
                        metadataTask = task;
                        task.execute(new String[]{item.uri});
                        break;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    break;
                }
                // Files and assets have their tag metadata read. The callback closes the progress
                // dialog, keeps the item's own title when the tag has none, and opens the info
                // dialog.
                pendingTrack = item;
                TrackInfoTask.MetadataListener callback = new TrackInfoTask.MetadataListener() {
                    @Override
                    public void onMetadataLoaded(String title, String album, String artist, String year) {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        metadataTask = null;
                        pendingTrack = null;
                        trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
                        trackInfoAlbum = album;
                        trackInfoArtist = artist;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        trackInfoShowing = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    metadataTask = task;
                    try {
                        // The asset path is prefixed with the playlist folder when that folder is
                        // non-empty; for example, folder "f" and uri "a.mp3" open "f/a.mp3".
                        String curFolder = playlist != null ? playlist.folder : null;
                        String curUrl = curFolder != null && !"".equals(curFolder) ?
                                curFolder + "/" + item.uri : item.uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(curUrl)});
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
                        }
                    }
                }
                else {
                    FileTrackInfoTask task = new FileTrackInfoTask(callback);
                    metadataTask = task;
                    task.execute(new String[]{item.uri});
                }
                break;
            }
        }
    }

    /**
     * Each time the menu opens, ticks the submenu entries that match the current shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu sm = shuffleItem.getSubMenu();
            if (sm != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int itemId = mode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = sm.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu sm = repeatItem.getSubMenu();
            if (sm != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                }
                MenuItem item = sm.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the manager's broadcasts. A loaded or expanded playlist replaces the local one and
     * is pushed to the service, a not-loaded result triggers expansion, and an expansion error
     * stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_LOADED").equals(action)) {
                // refresh is computed against the old playlist, before it is replaced: true when
                // the service has no playlist or an equal one, false when there is no service
                // reference.
                boolean refresh = false;
                refresh = audioService != null ?
                        (audioService.getPlaylist() != null ?
                                audioService.getPlaylist().isSamePlaylist(playlist) : true) :
                        false;
                Playlist.RepeatMode rMode = getRepeatMode();
                Playlist.ShuffleMode sMode = getShuffleMode();
                Playlist p = Audioplayer_1593095999_1b85323d2a_PlaylistManager.getLastPlaylist();
                if (p != null) {
                    // The saved shuffle and repeat modes override whatever the loaded file held.
                    playlist = p;
                    playlist.repeatMode = rMode;
                    playlist.shuffleMode = sMode;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written back through savePlaylist. The expanded branch
                    // skips this because expandPlaylist already asked the manager to save after
                    // expanding.
                    savePlaylist();
                    // audioService is non-null here whenever refresh is true, by the way refresh
                    // is computed.
                    if (refresh) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }
            else if ((PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                expandPlaylist();
                return;
            }
            else if ((PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
                boolean refresh = false;
                refresh = audioService != null ?
                        (audioService.getPlaylist() != null ?
                                audioService.getPlaylist().isSamePlaylist(playlist) : true) :
                        false;
                Playlist.RepeatMode rMode = getRepeatMode();
                Playlist.ShuffleMode sMode = getShuffleMode();
                Playlist p = Audioplayer_1593095999_1b85323d2a_PlaylistManager.getLastPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = rMode;
                    playlist.shuffleMode = sMode;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (refresh) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // The spinner stops after an expansion whether or not a playlist was published.
                stopRefreshAnimation();
            }
            else if ((PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_SAVED").equals(action)) {
                return;
            }
            else if ((PLAYLIST_MANAGER_ID + ".broadcast.ERROR").equals(action)) {
                String result = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (result != null) {
                    // Only ERROR_EXPANDING stops the spinner. A status string that is not a
                    // PlaylistStatus name makes valueOf throw.
                    PlaylistStatus status = PlaylistStatus.valueOf(result);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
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
     * Drives the controls from the service's local broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored while the service holds a different playlist, so that
            // playlist's playback does not move these controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name makes valueOf throw, so the service must always
                // send this extra.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing shows the pause button early and resets the progress, since no
                    // position exists yet.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped resets the progress and clears a real title, but leaves the no_track
                    // string in place.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing runs a full redraw, which also restarts the progress loop.
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    // Paused starts the blinking time label, which Preparing, Stopped and Playing
                    // all stop.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change, so each row shows the new state.
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
                return;
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek position reported by the service, applied only once seekBar has been found.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
                return;
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track string. While the service is stopped, non-empty
                // text is blanked, unless the no_track string is already shown.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                }
                else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlaying);
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs off the UI thread and only calls cache-service methods and checks files. It returns
         * whether anything changed, so onPostExecute knows whether to redraw the list.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;

            // Needs both a playlist and the cache service; otherwise it returns false and nothing
            // is redrawn.
            if (playlist != null && cacheService != null) {
                boolean allowCache = CacheSettings.isCacheEnabled();
                boolean allowAutoDownload = CacheSettings.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, an empty AudioItem is compared
                    // instead, so no row matches as current.
                    AudioItem currentItem = playlistMatches ?
                            audioService.getCurrentItem() :
                            AudioItem.empty();
                    final int MAX_SIZE = playlist.size();
                    for (int index = 0; (index < MAX_SIZE) && !isCancelled(); ++index) {
                        AudioItem iItem = playlist.getItem(index);
                        if (iItem != null) {
                            String strm = iItem.uri;
                            boolean matchesCurrent = iItem.matches(currentItem);
                            // For a uri the cache service knows, a cached flag is dropped when
                            // caching is off or the file is gone. A DOWNLOADED state without the
                            // flag gets the flag when the file exists, and goes back to NONE when
                            // it does not.
                            if (cacheService.hasItem(strm)) {
                                CacheItem ci = cacheService.getItem(strm);
                                if (ci.cached) {
                                    boolean hasDownloadFlag = allowCache && cacheService != null &&
                                            ci.fileName != null && ci.fileName.length() > 0 &&
                                            (new File(cacheService.getCachedFilePath(ci.fileName)).exists());
                                    if (!hasDownloadFlag) {
                                        cacheService.setItemFlag(strm, false);
                                        changed = true;
                                    }
                                }
                                else {
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isDownloaded = allowCache && cacheService != null &&
                                                ci.fileName != null && ci.fileName.length() > 0 &&
                                                (new File(cacheService.getCachedFilePath(ci.fileName)).exists());
                                        if (isDownloaded) {
                                            cacheService.setItemFlag(strm, true);
                                        }
                                        else {
                                            cacheService.setItemState(strm, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState state = ci.state;
                                // Queued items are downloaded when auto-download is on. Rows still
                                // marked PLAYING or STREAMING that are no longer current become
                                // STOPPED.
                                if (allowAutoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (iItem.isCacheable() && !iItem.type.isLiveStream()) {
                                        cacheService.requestDownload(iItem.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) &&
                                        (!playlistMatches || !matchesCurrent)) {
                                    cacheService.setItemState(strm, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row then gets STREAMING, PLAYING or PAUSED from the live
                            // service state. This step runs even for uris the cache service does
                            // not know yet.
                            if (playlistMatches && matchesCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setItemState(strm, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        cacheService.setItemState(strm, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (audioService.isPaused()) {
                                    cacheService.setItemState(strm, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // With no service, only the file checks run; continue skips rows that need no
                    // change, so changed is set only by real updates.
                    final int MAX_SIZE = playlist.size();
                    for (int index = 0; (index < MAX_SIZE) && !isCancelled(); ++index) {
                        AudioItem iItem = playlist.getItem(index);
                        if (iItem != null) {
                            String strm = iItem.uri;
                            if (cacheService.hasItem(strm)) {
                                CacheItem ci = cacheService.getItem(strm);
                                if (ci.cached) {
                                    boolean isDownloadable = allowCache && cacheService != null &&
                                            ci.fileName != null && ci.fileName.length() > 0 &&
                                            (new File(cacheService.getCachedFilePath(ci.fileName)).exists());
                                    if (!isDownloadable) {
                                        cacheService.setItemFlag(strm, false);
                                    }
                                    else {
                                        continue;
                                    }
                                }
                                else {
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isDownloaded = allowCache && cacheService != null &&
                                                ci.fileName != null && ci.fileName.length() > 0 &&
                                                (new File(cacheService.getCachedFilePath(ci.fileName)).exists());
                                        if (isDownloaded) {
                                            cacheService.setItemFlag(strm, true);
                                        }
                                        else {
                                            cacheService.setItemState(strm, CacheItem.CacheState.NONE);
                                        }
                                    }
                                    else {
                                        continue;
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

        /**
         * Redraws only when the task was not cancelled and something changed.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && (recyclerView != null)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
