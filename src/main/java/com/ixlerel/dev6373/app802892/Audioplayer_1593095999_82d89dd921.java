/*
 * Shows an audio playlist with transport controls and drives a bound playback service from it. The
 * playlist comes straight from resource arrays or, when those need expansion, from a playlist
 * manager service that answers by local broadcast. The receiver swaps in the result, carries over
 * the service's current track and hands the list to the playback service. Service broadcasts
 * update the buttons, seek bar, title and a blinking paused time. Row context menus set sounds
 * behind permission steps, share, fetch track details or drive the cache service. onStart binds
 * and registers, onStop undoes both, and shuffle and repeat modes persist in preferences.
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
 * Serves as click listener for the control bar and passes itself three times to the
 * PlaylistAdapter constructor in refreshPlaylistView, so row clicks and row context menus come
 * back to onTrackSelected and onTrackContextMenu.
 */
public class Audioplayer_1593095999_82d89dd921 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Request codes for the storage permission, one per sound type.
     * setRingtoneWithStoragePermission and onRequestPermissionsResult map 1, 2 and 3 back to the
     * ringtone, notification and alarm types, so each code must stay distinct.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM = 3;

    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult matches it to resume the parked sound request.
     */
    private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

    /**
     * Ids for the managed dialogs: showDialog creates each once through onCreateDialog and refills
     * it in onPrepareDialog on every show.
     */
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;

    /**
     * Bundle keys for the refresh and playlist flags, written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String EXTRA_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String EXTRA_NEED_REFRESH = "NeedRefreshAction";
    private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Bundle key for statusText, so the title line survives recreation.
     */
    private static final String PREF_STATUS_TEXT = "StatusText";

    private static boolean enabledByDefault = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    private View trackInfoView;
    private MenuItem refreshItem;
    private Playlist playlist;
    private int toolbarColor;
    /**
     * Content color for the transport icons and time labels. applyThemeColors overwrites it from
     * the toolbar theme or the swatch color, and the shuffle and repeat indicators use it for
     * their active look.
     */
    private int iconColor = -536870913;
    /**
     * Color for the shuffle and repeat indicators in their inactive look, derived in
     * applyThemeColors from iconColor.
     */
    private int iconTint = -536870913;
    /**
     * Passed to AppLabels.getLabel for the fallback share text when no track text is available;
     * this class never assigns it another value.
     */
    int stationId = -1;

    /**
     * audioBinding is true from bindService until onStop, audioBound once the connection arrives.
     * onStart binds only when both are false and onStop unbinds when either is true, so each bind
     * is matched by one unbind.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;
    private boolean cacheBound;

    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Gate which sound-setting entries onTrackContextMenu adds and which groups
     * onContextItemSelected acts on; the ringtone entry also needs a phone radio.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Controls whether onCreateOptionsMenu keeps the share item in the toolbar or removes it.
     */
    private boolean shareMenuVisible = true;

    /**
     * Last live stream URI whose info lookup returned null. isDifferentFromLastBad makes
     * onPrepareDialog skip a new lookup for that URI and show the dialog with empty stream info
     * instead. It is kept across recreation in the saved state.
     */
    volatile String lastBadUrl;
    /**
     * Text last given to setTrackTitle, kept even when the title view is missing. Several checks
     * compare it with the no_track string to tell a real title from the placeholder.
     */
    private String statusText;
    /**
     * True while the track info dialog should be visible; set just before showDialog and cleared
     * by the dialog's button or by a cancel.
     */
    boolean showingTrackInfo;
    /**
     * Track whose details are being fetched. It is non-null while the progress dialog's loader
     * runs, is parcelled into the saved state, and makes onCreate load the playlist with a zero
     * max age.
     */
    AudioItem pendingItem;

    /**
     * Text shown by the track info dialog, filled by the loader callbacks or by applyTrackInfo and
     * restored from the saved state; onPrepareDialog hides any empty or null section.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Vertical scroll of the dialog's description, captured in onSaveInstanceState and reapplied
     * after layout in onPrepareDialog; reset to 0 for each new lookup.
     */
    int infoScrollY;

    /**
     * True when the track resource arrays need expansion by the playlist manager. Then playlist
     * changes arrive by broadcast, and onStop and onRestart sync with the manager.
     */
    private boolean playlistExpandable;
    /**
     * Request to play track 0 once the service and the playlist are both ready; cleared in
     * onCreate and whenever it is consumed.
     */
    private boolean autoPlayPending;
    /**
     * Set when the refresh animation was requested before the refresh menu item existed, so
     * onCreateOptionsMenu starts it once the item is created.
     */
    private boolean refreshPending;
    /**
     * Whether the refresh menu item is kept; true only for an expandable playlist.
     */
    private boolean needRefresh;
    private boolean retainingInstance;

    /**
     * State of a sound request waiting on a permission step: the storage request code and, in
     * pendingRingtoneType, the track index, since both callers store trackIndex there. -1 in
     * either means nothing is parked.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;

    private LocalBroadcastManager broadcastManager;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioCacheService cacheService;

    private Toast toast = null;

    private boolean blinkOn = false;

    private TrackInfoLoader cacheSession;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Created on the thread that builds the activity, Android's main thread; loader callbacks post
     * their dialog work through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. The first of
     * onServiceConnected or refreshPlaylistView that has both a playlist and the service consumes
     * it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Loader behind the progress dialog; cancelled with interruption when that dialog is cancelled
     * or the activity is destroyed.
     */
    TrackInfoTask infoLoader;

    /**
     * On connect, takes the service from the binder, syncs the seek bar and blinking, then
     * reconciles the two playlists and runs any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service's onBind to return a ServiceBinder; any other binder type
            // throws ClassCastException here.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            audioBound = true;

            updateSeekBar();

            // When the service is already paused on this list, the time label starts blinking at
            // once instead of waiting for a state broadcast.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlink();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // An empty service gets this screen's list. A service already holding a matching
                // list wins instead, so the adapter shows the very instance the service advances,
                // with its current index and state. A non-matching list is left alone.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.matches(serviceList)) {
                    playlist = serviceList;
                    audioService.startIndex = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }

                // An explicit track from the launching intent takes precedence over playing from
                // track 0; both flags are cleared so the autoplay runs only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Icons are refreshed last because the playlist may have just been replaced.
            refreshModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            audioBound = false;
        }
    };

    /**
     * On connect, points the cache service at audio_cache.dat and merges this screen's own cache
     * file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1593095999_82d89dd921_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }

    };

    // Toggles the current time label on and off while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {

        // blinkOn holds the next state to apply: it starts false, so the first tick hides the
        // label, the second shows it, and so on; stopBlinking forces the label visible again.
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Builds and shows a dialog with the message. The same click listener goes to two builder
     * calls, so each caller's listener branches on the which argument; the cancel listener handles
     * dismissal by cancel.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .c()
                .show();
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Routes control-bar clicks by view id. Play, pause and stop work only with a bound service;
     * without one the click does nothing. Prev and next send service actions while the service
     * plays this list, and otherwise just move the list's own cursor and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int viewId = v.getId();
        Intent intent = null;

        if (viewId == R.id.play) {
            if (audioService != null) {
                // The service is given this list before the play action so the intent's track
                // index refers to it; startIndex 0 and player type 0 go with every play request
                // here.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Index of the list's current track, or 0 when there is no list.
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                startService(intent);

                buildEventName();
                getActivityTitleForAnalytics();
                return;
            }
        }
        else if (viewId == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
                return;
            }
        }
        else if (viewId == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
                return;
            }
        }
        else if (viewId == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        }
        else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        }
        else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new mode.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
            switch (repeatMode) {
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

    @Override
    public void onTrackSelected(int trackIndex) {
        // Negative indexes, such as -1 for no row, are ignored; any other index goes to playTrack
        // and then to the analytics helpers.
        if (trackIndex < 0) {
            return;
        }

        // Start play intent.
        playTrack(trackIndex);

        buildEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_82d89dd921_activity_title);
    }

    /**
     * Returns a fixed event name: "Audio" lowercased gives "audio", so the result is
     * "audio_event".
     */
    private static String buildEventName() {
        String eventItemName = "Audio".toLowerCase();
        return eventItemName + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Builds the row context menu. Each entry's group id names the action and its item id carries
     * the row index, which onContextItemSelected decodes; an index outside the list gets no menu.
     * The info entry needs a real item, the ringtone entry both its flag and a phone radio.
     */
    @Override
    public void onTrackContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist == null || !playlist.hasIndex(trackIndex)) {
            return;
        }

        AudioItem item = playlist.itemAt(trackIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && hasPhoneRadio()) {
            menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
            menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
            menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Inflates the options menu, then keeps or removes the share and refresh items. refreshItem is
     * remembered so the refresh animation can be started and stopped later; when a refresh began
     * before the menu existed, it starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current shuffle and repeat modes, as read by
        // getShuffleMode and getRepeatMode, each time the menu opens.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int menuItemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem item = subMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem item = subMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles toolbar items. Refresh saves the list position and re-expands the playlist, repeat
     * entries need a playlist, and goto_current_track only shows a toast. Anything whose result
     * stays false falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.refresh) {
            saveListPosition();
            startPlaylistExpand();

            buildEventName();
            getActivityTitleForAnalytics();

            result = true;
        }
        else if (menuItemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                result = true;
            }
        }
        else if (menuItemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        }
        else if (menuItemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                result = true;
            }
        }
        else if (menuItemId == R.id.shuffle_mode_on) {
            // Shuffle entries apply the mode but leave result false, so the superclass also
            // receives them.
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            result = false;
        }
        else if (menuItemId == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            result = false;
        }
        else if (menuItemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
        }
        else if (menuItemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
        }
        else if (menuItemId == R.id.share) {
            // Share text comes from the first source that yields something: the service's
            // now-playing text plus the item URI when the item allows it, else the local current
            // item through buildNowPlayingText, else the station label. For now-playing text
            // "Song" and a shareable URI u, the message is the listening_to format of "Song", a
            // space, then u.
            String msg = "";

            if (audioService != null && audioService.isTrackLoaded()) {
                // Song title.
                String songName = audioService.getNowPlayingText();
                // The no_track placeholder is never shared as a title.
                if (songName != null && songName.length() > 0 && !songName.equals(getString(R.string.no_track))) {
                    msg = getString(R.string.listening_to, songName);
                }

                // URL.
                AudioItem item1 = audioService.getCurrentItem();
                if (item1 != null && item1.shouldShareUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item1.uri;
                }

            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();
                msg = buildNowPlayingText(currentItem);
            }

            if (msg.length() == 0) {
                msg = getString(R.string.listening_to, AppLabels.getLabel(this, stationId));
            }
            // Sent as plain text with ACTION_SEND, with no chooser wrapped around it.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
            startActivity(shareIntent);

            result = true;
        }

        if (result) {
            return result;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes the entries built by onTrackContextMenu: the item id is the track index and the
     * group id the action. An id of -1 and unknown groups go to the superclass; every handled
     * group returns true even when its checks let it do nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int groupId = menuItem.getGroupId();
        Intent intent = null;

        // Groups 1 to 3 set a ringtone, notification or alarm sound. Write-settings access is
        // needed first; without it the request is parked and the system screen opened, and
        // onActivityResult resumes it. With it, the storage permission step follows.
        switch (groupId) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE,
                                trackIndex);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_WRITE_EXTERNAL_STORAGE,
                                trackIndex);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION,
                                trackIndex);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION,
                                trackIndex);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM,
                                trackIndex);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM,
                                trackIndex);
                    }
                }
                break;

            // Shares one track's text, falling back to the station label when that text is empty.
            case 4:
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem item = playlist.itemAt(trackIndex);
                        if (item != null) {
                            String msg = buildNowPlayingText(item);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppLabels.getLabel(this, stationId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Stores the track and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual lookup.
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.itemAt(trackIndex);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(DIALOG_ID_GETTING_TRACK_INFO);
                    }
                }
                break;

            // Downloads a non-live track and plays it when done. A play intent with list id,
            // manager prefix and title, plus a PendingIntent that reloads the saved playlist, is
            // wrapped in a PendingIntent the cache service fires after the download. Each
            // PendingIntent gets its own code from RequestCodes.next(), since Android treats
            // PendingIntents that differ only in extras as the same one.
            case 11:
                if (playlist != null) {
                    AudioItem itemToStream = playlist.itemAt(trackIndex);
                    if (itemToStream != null && itemToStream.isDownloadable() && !itemToStream.stream.isLive()) {
                        int cachedFileRequestCode = RequestCodes.next();
                        Playlist cloneList = playlist;
                        String title = itemToStream.title;

                        Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                        if (cloneList != null) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", cloneList.playlistId);
                        }
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1593095999_82d89dd921_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                        }

                        intent = Audioplayer_1593095999_82d89dd921_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_82d89dd921_playlist.json");
                        PendingIntent pIntent = PendingIntent.getService(this, RequestCodes.next(), intent, 0);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", pIntent);

                        pIntent = PendingIntent.getService(this, cachedFileRequestCode, playIntent, 0);
                        if (pIntent != null) {
                            // A bound cache service takes the download directly; otherwise the
                            // same request goes by intent, which also starts the service.
                            if (cacheService != null) {
                                cacheService.download(itemToStream.uri, false, true, pIntent);
                            } else {
                                intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", itemToStream.uri);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pIntent);
                                startService(intent);
                            }

                            buildEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem itemToCache = playlist.itemAt(trackIndex);
                    // Queues a download of a non-live track without autoplay, starting the cache
                    // service by intent when it is not bound.
                    if (itemToCache != null && itemToCache.isDownloadable() && !itemToCache.stream.isLive()) {
                        // If the service is not active, create and start the service
                        // using an Intent.
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", itemToCache.uri);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.requestDownload(itemToCache.uri);
                        }
                    }
                }
                break;

            case 13:
                // Cancels a download; it does nothing unless the cache service is bound.
                if (playlist != null && cacheService != null) {
                    AudioItem itemToDelete = playlist.itemAt(trackIndex);
                    if (itemToDelete != null) {
                        cacheService.cancelDownload(itemToDelete.uri);
                    }
                }
                break;

            case 14:
            case 15:
                playTrack(trackIndex);

                buildEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                // Pause, stop and reset act on the service only when it holds this list and the
                // list allows the row; each first resets startIndex and turns off auto resume.
                if (audioService != null && playlist != null) {
                    boolean canPause = playlist.matches(audioService.getPlaylist()) && playlist.isAllowed(trackIndex);
                    if (canPause) {
                        audioService.startIndex = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean canStop = playlist.matches(audioService.getPlaylist()) && playlist.isAllowed(trackIndex);
                    if (canStop) {
                        audioService.startIndex = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18:
                // Resets a track's progress: for the playing list it seeks to 0 and zeroes the
                // cached size; otherwise it only zeroes the cached size, and only when the cache
                // service is bound. Rows are redrawn only when one of these happened.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean canReset = playlist.matches(audioService.getPlaylist()) && playlist.isAllowed(trackIndex);
                    if (canReset) {
                        audioService.startIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.uriAt(trackIndex), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemSize(playlist.uriAt(trackIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // Deletes the cached copy, by intent when the cache service is not bound.
                if (playlist != null) {
                    AudioItem itemToDelete = playlist.itemAt(trackIndex);
                    if (itemToDelete != null) {
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", itemToDelete.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCache(itemToDelete.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Creates the managed dialogs once; onPrepareDialog fills them on each show. The track info
     * layout is kept in trackInfoView, which onPrepareDialog and onSaveInstanceState read.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ID_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both closing paths clear the flag, so a recreated screen does
                                // not reopen the dialog.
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

            case DIALOG_ID_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling interrupts the loader, clears the pending item and removes
                        // the dialog, so the next showDialog builds it anew; nothing happens when
                        // no loader is set.
                        if (infoLoader != null) {
                            infoLoader.cancel(true);
                            infoLoader = null;
                            pendingItem = null;
                            removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                        }

                    }

                });

                dialog = progress;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the info dialog, writes each stored field into its section and hides the heading, rule
     * and text of any empty section. For the progress dialog, starts the lookup that will close it
     * and show the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_ID_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView contentView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (contentView != null) {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    contentView.setText((infoTitle != null && infoTitle.length() > 0) ? infoTitle : getString(R.string.track_has_no_title));
                }

                View heading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View line = (View) trackInfoView.findViewById(R.id.artist_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(infoArtist);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentView != null) contentView.setVisibility(View.GONE);
                }

                heading = (View) trackInfoView.findViewById(R.id.album_heading);
                line = (View) trackInfoView.findViewById(R.id.album_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(infoAlbum);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentView != null) contentView.setVisibility(View.GONE);
                }

                heading = (View) trackInfoView.findViewById(R.id.year_heading);
                line = (View) trackInfoView.findViewById(R.id.year_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(infoYear);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentView != null) contentView.setVisibility(View.GONE);
                }

                heading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                line = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(infoShoutcast);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentView != null) contentView.setVisibility(View.GONE);
                }

                heading = (View) trackInfoView.findViewById(R.id.description_heading);
                line = (View) trackInfoView.findViewById(R.id.description_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(infoDescription);
                        contentView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll is applied in a posted runnable, after the new text
                            // has been laid out.
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }

                            });

                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentView != null) contentView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
            // With nothing pending, for example after recreation without a saved item, the dialog
            // removes itself; the removal is posted so it runs after this preparation returns.
            if (pendingItem == null) {
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                        }

                    });
                }
                return;
            }

            final AudioItem item = pendingItem;
            // Live streams: a lookup runs unless the URI is the one that last returned null, in
            // which case the dialog shows at once with empty stream info. A null result records
            // the URI in lastBadUrl.
            if (item.stream.isLive()) {
                if (isDifferentFromLastBad(item.uri)) {
                    pendingItem = item;
                    StreamInfoListener listener = new StreamInfoListener() {

                        @Override
                        public void onStreamInfoAvailable(ShoutcastInfo info) {
                            if (info == null) {
                                lastBadUrl = item.uri;
                            }
                            showTrackInfo(item, info);
                        }

                    };
                    StreamInfoTask infoTask = new StreamInfoTask(listener);
                    infoLoader = infoTask;
                    infoTask.execute(new String[]{item.uri});
                } else {
                    showTrackInfo(item, ShoutcastInfo.empty());
                }
            } else {
                pendingItem = item;
                // For files, the listener fills the fields on the main thread; an empty tag title
                // falls back to the item's title and the stream section is cleared.
                final TrackInfoListener listener = new TrackInfoListener() {

                    @Override
                    public void onTrackInfoAvailable(final String title, final String artist, final String album, final String year) {
                        infoLoader = null;
                        pendingItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);

                                    infoTitle = (title != null && title.length() > 0) ? title : item.title;
                                    infoArtist = artist;
                                    infoAlbum = album;
                                    infoYear = year;
                                    infoShoutcast = "";
                                    infoDescription = item.description;

                                    infoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_ID_TRACK_INFO);
                                }

                            });
                        }
                    }

                };

                // Bundled tracks are read through an asset file descriptor.
                if (item.isAsset()) {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                    infoLoader = assetTask;

                    try {
                        // The asset path gets the playlist folder in front when one is set: folder
                        // "music" and uri "a.mp3" give "music/a.mp3".
                        String filename = item.uri;
                        String folder = (playlist != null) ? playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            filename = folder + "/" + filename;
                        }

                        AssetFileDescriptor afd = getAssets().openFd(filename);
                        assetTask.execute(new AssetFileDescriptor[]{afd});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still appears, with only the
                        // item's own title and description.
                        e.printStackTrace();

                        infoLoader = null;
                        pendingItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);

                                    applyTrackInfo(item, null);
                                    infoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_ID_TRACK_INFO);
                                }

                            });
                        }
                    }
                } else {
                    // Other items are looked up by their URI on a background task.
                    FileTrackInfoTask infoTask = new FileTrackInfoTask(listener);
                    infoLoader = infoTask;

                    infoTask.execute(new String[]{item.uri});
                }
            }
        }
    }

    /**
     * Clears the loader state at once, then on the main thread swaps the progress dialog for the
     * info dialog filled by applyTrackInfo.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        infoLoader = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);

                    applyTrackInfo(item, info);

                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);

                    isDifferentFromLastBad(item.uri);
                }

            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. With real info, the stream section lists status,
     * current and unique listeners, peak, max and bitrate, one per line. With null or empty info
     * only the item title is used. Artist, album and year are always blanked.
     */
    private void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
        if (info != null && info != ShoutcastInfo.empty()) {
            StringBuilder builder = new StringBuilder();

            String system = System.getProperty("line.separator");

            // Example: item "Radio" and song "Tune" give "Radio", two line separators, then
            // "Tune"; an empty song title leaves just "Radio".
            if (info.getSongTitle().length() > 0) {
                builder.append(item.title);
                builder.append(system);

                builder.append(system);
                builder.append(info.getSongTitle());
            } else {
                builder.append(item.title);
            }
            infoTitle = builder.toString();

            builder = new StringBuilder();
            builder.append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
            builder.append(system);
            builder.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
            builder.append(system);
            builder.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
            builder.append(system);
            builder.append(getString(R.string.metadata_max_listeners, info.maxListeners));
            builder.append(system);
            builder.append(getString(R.string.metadata_bitrate, info.bitrate));
            infoShoutcast = builder.toString();
        } else {
            infoTitle = item.title;
            infoShoutcast = "";
        }

        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.description;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the control bar, wires the buttons and restores saved dialog and toolbar state.
        // Then it gets a playlist: it asks the manager to load one, builds it directly, or, when
        // the manager is already busy, waits for its broadcast.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_82d89dd921_activity_title);

        // The control bar comes from a ViewStub; if inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id, which onToolbarSwatchReady looks up as
            // R.id.music_controls.
            stub.setInflatedId(View.NO_ID);

            View mcView = stub.inflate();
            if (mcView == null) {
                stub.setVisibility(View.GONE);
            }
        }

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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The RecyclerView must be in the layout; setHasFixedSize tells it that its size does not
        // depend on the adapter's contents.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        boolean hasTrackInfo = false;

        // Restore state.
        if (savedInstanceState != null) {
            // Restores dialog state; a parcelled pending item means a lookup was under way, which
            // also forces a fresh playlist load below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                hasTrackInfo = true;
            }

            // Track info.
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Toolbar controls.
            statusText = savedInstanceState.getString(PREF_STATUS_TEXT);
            // A saved title is shown at once, before the service reports.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Flags for the refresh animation, the refresh item and the playlist kind.
            refreshPending = savedInstanceState.getBoolean(EXTRA_START_PROGRESS);
            needRefresh = savedInstanceState.getBoolean(EXTRA_NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();

        if (intent != null && savedInstanceState == null) {
            // AutoPlayTrack defaults to -1, meaning no track is played on start. A recreated
            // screen does not start it again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        if (!Audioplayer_1593095999_82d89dd921_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expansion is needed when the track type and file arrays say so. Then the refresh
            // item is shown and the saved playlist loaded, with a max age of 0 while track info is
            // shown or pending and 86400000 ms, that is 24 hours, otherwise.
            playlistExpandable = Playlist.needsExpansion(this,
                    R.array.Audioplayer_1593095999_82d89dd921_track_types, R.array.Audioplayer_1593095999_82d89dd921_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                startPlaylistLoad(showingTrackInfo || hasTrackInfo ? 0 : 86400000L);
            } else {
                // Simple song list.
                Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                // The list is built here from the file, title, description and type arrays, with
                // the saved modes and this class's name as playlistId, then shown right away.
                playlistBuilder.id = "Audioplayer_1593095999_82d89dd921/playlist_3";
                Playlist.PlaylistExpander resourceBuilder = playlistBuilder.withResources(this,
                        R.array.Audioplayer_1593095999_82d89dd921_track_files, R.array.Audioplayer_1593095999_82d89dd921_track_titles,
                        R.array.Audioplayer_1593095999_82d89dd921_track_descriptions, R.array.Audioplayer_1593095999_82d89dd921_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.playlistId = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is busy: the flags are derived afresh only on a new start, and the
            // playlist arrives later through PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.needsExpansion(this,
                        R.array.Audioplayer_1593095999_82d89dd921_track_types, R.array.Audioplayer_1593095999_82d89dd921_track_files);
                needRefresh = playlistExpandable;
            }

            if (Audioplayer_1593095999_82d89dd921_PlaylistManager.isExpanding(this)) {
                // Animate the toolbar refresh icon.
                startRefreshAnimation();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take its colors from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Builds the share text for one item. A title gets artist, album and year in parentheses,
     * comma-separated, skipping missing ones; a shareable URI follows after a space; an item
     * without a title uses its URI. The result fills the listening_to format, so a null item
     * yields that format with an empty string.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
        String text = "";
        if (currentItem != null) {
            String title = currentItem.title;
            if (title != null && title.length() > 0) {
                String itemArtist = currentItem.artist;
                String itemAlbum = currentItem.album;
                String itemYear = currentItem.year;

                boolean hasArtist = (itemArtist != null && itemArtist.length() > 0);
                boolean hasAlbum = (itemAlbum != null && itemAlbum.length() > 0);
                boolean hasYear = (itemYear != null && itemYear.length() > 0);

                // Examples: title "Song", artist "A", year "1999" give "Song (A, 1999)"; only
                // album "B" gives "Song (B)"; no details leave "Song".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += itemArtist;
                        if (hasAlbum) {
                            title += ", " + itemAlbum;
                        }
                        if (hasYear) {
                            title += ", " + itemYear;
                        }
                    } else {
                        if (hasAlbum) {
                            title += itemAlbum;
                            if (hasYear) {
                                title += ", " + itemYear;
                            }
                        } else {
                            if (hasYear) {
                                title += itemYear;
                            }
                        }
                    }
                    title += ")";
                }

                if (currentItem.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += currentItem.uri;
                }

                text = title;
            } else {
                String uri = currentItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = currentItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sets the control colors. -1 means read the primary color from the toolbar theme; if no theme
     * resolves, the earlier iconColor stays. iconTint becomes the theme's secondary color based on
     * iconColor, else iconColor itself. Transport buttons and time labels take iconColor, the
     * shuffle and repeat indicators iconTint.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                iconColor = ThemeUtils.getPrimaryColor(ThemeUtils.obtainThemeAttributes(this, theme));
            }
        } else {
            iconColor = color;
        }

        iconTint = iconColor;
        int theme = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            iconTint = ThemeUtils.getSecondaryColor(ThemeUtils.obtainThemeAttributes(this, theme), iconColor);
        }

        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(iconColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(iconColor);
        }

        button = (ImageView) findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(iconColor);
        }
    }

    /**
     * Reacts to playback broadcasts only while the service plays this list, so playback of another
     * list leaves these controls alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                // Paused shows play and blinks the time; Playing and Preparing show pause and stop
                // the blink, Preparing also zeroing progress and showing the new title; Stopped
                // zeroes progress and clears the title. Rows are redrawn after every state.
                switch (state) {
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;

                    case Playing:
                        updateSeekBar();

                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Preparing:
                        // Track title.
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

                    case Stopped:
                        resetProgress();

                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The no_track placeholder is left in place; any real title is blanked.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Moves the bar and the time label to the broadcast position, 0 when the extra
                    // is missing.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Track title.
                String text = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Text arriving while the service is stopped
                // is blanked unless the title line already holds the placeholder.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
                // "now playing" update will come shortly.
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // Track title.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                // An error message replaces the title line; a missing message leaves the title as
                // it is.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    private void updatePlayPauseButtons(boolean playing) {
        // Shows exactly one of play and pause: pause only when playing and the service holds this
        // list.
        final boolean showPauseButton = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            int visibility = View.VISIBLE;
            if (showPauseButton) {
                visibility = View.GONE;
            }
            playButton.setVisibility(visibility);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            int visibility = View.GONE;
            if (showPauseButton) {
                visibility = View.VISIBLE;
            }
            pauseButton.setVisibility(visibility);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the title view cannot be found, so saved state and later
        // checks still see the text.
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Applies playlist manager results. A loaded or expanded list replaces the local one, keeps
     * the saved modes, is merged with the service's current track and redrawn; a loaded list is
     * also saved again. A missing saved list triggers expansion, and errors matter only to stop
     * the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // merge is decided before playlist is replaced, so it compares the service's list
                // with the old local one; when true, the new list is handed to the service again
                // after merging.
                boolean merge = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1593095999_82d89dd921_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;

                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffle;
                    mergePlaylist(playlist);
                    refreshPlaylistView();
                    refreshModeIcons();
                    savePlaylist();

                    if (merge) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBar();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            startBlink();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list was found, so one is built by expanding the resource arrays.
                startPlaylistExpand();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean merge = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist loaded = Audioplayer_1593095999_82d89dd921_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;

                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffle;
                    mergePlaylist(playlist);
                    refreshPlaylistView();
                    refreshModeIcons();

                    if (merge) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion error changes the screen, by stopping the refresh animation;
                // valueOf throws for a status name it does not know.
                String statusName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Reads the player type, binds the playback service unless a bind is pending or done, and
        // registers the three local receivers. Each receiver is created and registered only when
        // null, matching the unregister-and-null in onStop.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound && !audioBinding) {
            audioBinding = true;

            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the connection result comes to
            // audioConnection.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Refreshes the seek bar now; once bound, onServiceConnected refreshes it again with the
        // service.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The first visible row, player state and current index are written each time the screen
        // leaves the front.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1593095999_82d89dd921_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds whenever a bind was started, even one that has not connected yet, and resets
        // both flags so onStart binds again.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);

            audioBound = false;
            audioBinding = false;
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

        // Cached views are dropped and looked up again later; a null seekBar also stops
        // progressUpdater from rescheduling.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels any track info lookup and drops the service reference; the unbind itself
        // happened in onStop.
        if (infoLoader != null) {
            infoLoader.cancel(true);
            infoLoader = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is parcelled so onCreate can restart its lookup.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is saved only while the dialog is showing; otherwise onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    infoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", infoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean(EXTRA_START_PROGRESS, refreshPending);
        outState.putBoolean(EXTRA_NEED_REFRESH, needRefresh);
        outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(PREF_STATUS_TEXT, statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // After the write-settings screen returns, the parked request continues with the storage
        // step if access was granted, else it is dropped. canWriteSettings decides, not the result
        // code.
        if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // Proceed with the original intent.
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    setRingtoneWithStoragePermission(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A granted storage permission runs the sound change that matches the request code, for
        // the parked track index. The parked values are cleared afterwards whatever the outcome,
        // including for codes passed to the superclass.
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable list, re-syncs with the manager's stored status: EXPANDED expands
        // again and SAVED reloads with a 24-hour max age; other statuses change nothing.
        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus status = Audioplayer_1593095999_82d89dd921_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int contentColor) {
        // -1 means no background color, so the control bar keeps its own; the content color is
        // applied either way, and -1 there falls back to the theme.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(contentColor);
    }

    private void startBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    private void stopBlinking() {
        // Stops only once the time label has been looked up, and leaves the label visible.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startRefreshAnimation() {
        boolean waitForMenu;
        // Starts the refresh item's animation, or, when the menu has not been created yet, sets
        // refreshPending so onCreateOptionsMenu starts it.
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
            waitForMenu = false;
        } else {
            waitForMenu = true;
        }
        refreshPending = waitForMenu;
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.g.a(refreshItem);
        }
        // refreshPending is cleared even without a menu item, so a later menu creation does not
        // start the animation.
        refreshPending = false;
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Syncs the seek bar with the service. When it plays this list, sets range, position and
     * times, hooks up user seeking and starts per-second updates while playing. Otherwise disables
     * the bar, zeroes times, shows no_track, stops blinking and redraws rows.
     */
    private void updateSeekBar() {
        // Looked up on every call because onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());

                    // The service's title replaces only a missing or placeholder title, so an
                    // error or status message stays.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPos = audioService.getCurrentPosition();
                    // -1 from the service means no position and shows as 0:00.
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int trackDuration = audioService.getDuration();
                    if (trackDuration != -1) {
                        setTotalTime(TimeFormatter.format(trackDuration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater runs one second later and keeps
                        // rescheduling itself.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only user drags seek; progress set from code reaches this listener with
                        // fromUser false. The label follows the drag even when the service plays
                        // another list.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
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

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Polls the service position once a second while it plays; it stops once playback stops, the
     * service reference is gone or seekBar has been cleared.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPos = audioService.getCurrentPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(currentPos);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /*
    Persisted Preferences
    */

    private SharedPreferences getPrefs() {
        // Named preference file for the shuffle and repeat modes; the list position uses
        // getPreferences, the activity's own file, instead.
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row; NO_POSITION, for example with an empty list, becomes 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously before returning.
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Scrolls back to the saved first row, 0 when nothing was saved.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private Playlist.RepeatMode readRepeatModePref() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // An unset value reads as OFF; a stored name that is not a RepeatMode makes valueOf
            // throw.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode readShuffleModePref() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The saved preference comes first. The playlist, service and OFF fallbacks apply only
        // when no preference object is available, since an unset preference already reads as OFF.
        Playlist.RepeatMode repeatMode = readRepeatModePref();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode, with SEQUENTIAL as the last fallback.
        Playlist.ShuffleMode shuffleMode = readShuffleModePref();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /*
    Audio State Changes
    */

    private void refreshModeIcons() {
        // Redraws both indicators from the saved modes.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        // SEQUENTIAL, and any other value, sets the shuffle drawable with the inactive tint;
        // SHUFFLE only switches the color to iconColor and keeps the drawable.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                default:
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Applies the mode to the local list, reshuffling it when turning shuffle on, and to the
        // service's list, which is reshuffled only if there is no local list or the two are not
        // different. The mode is then drawn, saved and toasted; a null or empty message shows no
        // toast.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !serviceList.isDifferentFrom(playlist))) {
                serviceList.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        // OFF uses the plain repeat drawable with the inactive tint, ONE_TRACK the repeat-one
        // drawable with iconColor, and ALL_TRACKS the plain drawable with iconColor.
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            switch (repeatMode) {
                default:
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Sets the mode on the service and the local list, redraws the indicator and saves the
        // mode; a given message is toasted.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /*
    Permission Handling
    */

    private boolean canWriteSettings() {
        // Below Build.VERSION_CODES.M there is no runtime grant for system settings, so writing
        // counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private static boolean isExternalStorageMounted() {
        // True only when external storage is mounted with read and write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasPhoneRadio() {
        // A device without a TelephonyManager counts as having a radio; only PHONE_TYPE_NONE
        // counts as none.
        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        // Parks the request, then asks the user. The positive button opens the system
        // write-settings screen for this package; any other button or a cancel drops the parked
        // request.
        pendingRequestCode = requestCode;
        pendingRingtoneType = trackIndex;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
                    } break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    } break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }

        };
        showPermissionDialog(message, listener, cancelListener);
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

    private void setRingtoneForItem(int trackIndex, int type) {
        // Checks in order that external storage is mounted, the row exists, the track is not a
        // live stream and, for a ringtone, that the device has a phone radio, toasting the reason
        // on the first failure. Then SetRingtoneService receives the item, playlist folder and
        // sound type.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.hasIndex(trackIndex)) {
                item = playlist.itemAt(trackIndex);
            }

            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            if (item.stream.isLive()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                return;
            }

            if (type == RingtoneManager.TYPE_RINGTONE) {
                if (!hasPhoneRadio()) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void setRingtoneWithStoragePermission(int requestCode, int trackIndex) {
        // Parks the request, then needs the storage permission. With a rationale due, a dialog
        // asks first; otherwise the system request goes out directly, and either way the outcome
        // arrives in onRequestPermissionsResult. With the permission held, the code maps to a
        // sound type at once and the parked values are cleared.
        pendingRequestCode = requestCode;
        pendingRingtoneType = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_82d89dd921.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }

                };
                showPermissionDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Request code 1 maps to the ringtone, 2 to the notification sound and 3 to the alarm
            // sound; any other code changes nothing.
            switch (requestCode) {
                case PERMISSION_WRITE_EXTERNAL_STORAGE:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        int resourceId;
        // Maps a RingtoneManager type to its display name for messages; other values throw
        // IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resourceId);
    }

    /*
    Playlist Manager
    */

    private void startPlaylistLoad(long maxAgeMillis) {
        // Asks the manager to load the saved playlist file, passing maxAgeMillis as the allowed
        // age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
        // PlaylistManagerReceiver.
        Intent loadIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_82d89dd921_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_82d89dd921_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_82d89dd921_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_82d89dd921_playlist.json");
        // The list goes to the manager through its static setter before the SAVE intent is sent,
        // so the service finds it when it handles the intent.
        Audioplayer_1593095999_82d89dd921_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    private void startPlaylistExpand() {
        // Seeds the manager with a list built without resources that carries the playlist id,
        // modes and this class's name, passes the resource array ids and asks for a save after
        // expanding. The refresh animation runs until PLAYLIST_EXPANDED or an expansion error
        // arrives.
        Intent expandIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_82d89dd921_PlaylistManager.class);
        Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        playlistBuilder.id = "Audioplayer_1593095999_82d89dd921/playlist_3";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.playlistId = getClass().getName();
        Audioplayer_1593095999_82d89dd921_PlaylistManager.setPlaylist(playlistBuilder.build());

        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_82d89dd921_track_files);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_82d89dd921_track_titles);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_82d89dd921_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_82d89dd921_track_types);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_82d89dd921_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    private void refreshPlaylistView() {
        // Creates the adapter on the first call and afterwards swaps the list into it, restores
        // the scroll position, then runs a pending autoplay when the service is bound.
        if (playlistView == null) {
            return;
        }

        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1593095999_82d89dd921));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Autoplay here only starts when the service is stopped or active, or when it is
            // paused on a playlist that does not match this one. The flags are cleared either
            // way, so a skipped autoplay is not retried.
            if (autoPlayTrack >= 0) {
                // culled is true when the service already holds a list matching this one.
                boolean culled = playlist.matches(audioService.getPlaylist());
                if (audioService.getState() == AudioService.PlaybackState.Stopped || audioService.isActive() || (audioService.isPaused() && !culled)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean culled = playlist.matches(audioService.getPlaylist());
                if (audioService.getState() == AudioService.PlaybackState.Stopped || audioService.isActive() || (audioService.isPaused() && !culled)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    private void mergePlaylist(Playlist mergeList) {
        // Hands mergeList to the service, carrying over which track the service is on. If the
        // service's list differs from the local one but matches mergeList, the index is kept when
        // it still points at the service's current item; otherwise that item is looked up in
        // mergeList by item, then by URI. A non-matching list returns without handing anything
        // over.
        if (audioService != null && mergeList != null) {
            Playlist audioList = audioService.getPlaylist();
            if (audioList != null) {
                Playlist.ensureLoaded();
                if (!audioList.isEqualTo((Object) playlist)) {
                    if (!audioList.matches(mergeList)) {
                        return;
                    }

                    // Carry over the current track of the service playlist.
                    int currentIndex = audioList.getCurrentIndex();
                    // Example: the service list says index 3, but its current item now sits at
                    // index 5 of mergeList, so indexOf gives 5; if neither lookup finds it, the
                    // index stays -1 and mergeList keeps its own.
                    if (currentIndex == -1 ||
                            !AudioItem.same(audioList.itemAt(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = mergeList.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = mergeList.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    if (mergeList.hasIndex(currentIndex)) {
                        mergeList.setCurrentIndex(currentIndex);
                    }
                }

                // mergeList takes the service's playback state whenever the service has a list.
                mergeList.playerState = audioService.getState();
            }
            audioService.setPlaylist(mergeList);
            audioService.startIndex = 0;
        }
    }

    /*
    Playlist Playback
    */

    private void playTrack(int trackIndex) {
        // Marks the row current, then, if the adapter has an item there and the service is bound,
        // hands the list to the service and sends a play action for that index. Without an item or
        // a service it only moves the cursor.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // titleView is dropped so setTrackTitle looks it up again.
            titleView = null;
            // If the connection is gone, the same play intent also binds the service; otherwise
            // the seek bar is refreshed at once.
            if (!audioBound) {
                audioBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /*
    Toolbar Functions
    */

    private void showToast(String s) {
        // One Toast is kept and its text replaced, so quick repeated toggles update a single toast
        // rather than queueing several.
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

    private boolean isPlayingThisPlaylist() {
        // True only when the service is bound and holds a list that matches the local one;
        // broadcast handling and seeking depend on it.
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    private boolean isCachedFileReady(String fileName) {
        // True when the cache service is bound and the file it maps the name to exists; a null or
        // empty name gives false.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachedFilePath(fileName)).exists();
    }

    private boolean isDifferentFromLastBad(String url) {
        // False for null and for the URI stored as lastBadUrl; while lastBadUrl is null, every
        // non-null URI counts as different.
        return (url != null && !url.equals(lastBadUrl));
    }

    /**
     * Reconciles the cache service's records for each playlist track with the files on storage and
     * with playback, then redraws rows when anything changed. It stops early when cancelled and
     * reaches all state through its activity field.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1593095999_82d89dd921 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentList = activity.playlist;
            boolean changed = false;
            if (currentList != null && activity.cacheService != null) {
                boolean storageReady = CacheConditions.isStorageReady();
                boolean downloadAllowed = CacheConditions.isDownloadAllowed();
                // With the playback service bound, the file checks are followed by playback
                // states: queued tracks are requested when downloading is allowed, a playing or
                // streaming record that is not the current track becomes STOPPED, and the current
                // track is marked STREAMING, PLAYING or PAUSED.
                if (activity.audioService != null) {
                    boolean playingThis = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem current = playingThis ? activity.audioService.getCurrentItem() : AudioItem.none();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.itemAt(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameTrack(current);
                            if (activity.cacheService.isCached(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A record marked cached loses that mark when storage is not ready
                                // or its file is gone; a DOWNLOADED record becomes cached when its
                                // file exists, else returns to NONE.
                                if (cacheItem.cached) {
                                    if (!(storageReady && activity.isCachedFileReady(cacheItem.filePath))) {
                                        activity.cacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (storageReady && activity.isCachedFileReady(cacheItem.filePath)) {
                                        activity.cacheService.setCached(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                if (downloadAllowed && state == CacheItem.State.QUEUED) {
                                    if (track.isDownloadable() && !track.stream.isLive()) {
                                        activity.cacheService.requestDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                        && (!playingThis || !isCurrent)) {
                                    activity.cacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            if (playingThis && isCurrent) {
                                AudioCacheService service;
                                CacheItem.State newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        newState = CacheItem.State.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        newState = CacheItem.State.PLAYING;
                                    }
                                } else {
                                    // The current track neither playing nor paused gets no state
                                    // written.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    newState = CacheItem.State.PAUSED;
                                }
                                service.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the playback service only the file checks run.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.itemAt(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.cacheService.isCached(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (storageReady && activity.isCachedFileReady(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.cacheService.setCached(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && activity.isCachedFileReady(cacheItem.filePath)) {
                                        activity.cacheService.setCached(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Rows are redrawn only if the task was not cancelled and something changed.
            if (!isCancelled() && changed && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
