/*
 * Drives an audio playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and
 * sends play, pause, stop, previous and next commands to a bound AudioService as start intents.
 * The service reports back through local broadcasts, which AudioServiceReceiver turns into seek
 * bar, time and title updates, while PlaylistManagerReceiver adopts playlists that the playlist
 * manager service has loaded or expanded and hands them to the player. Binding and receiver
 * registration happen in onStart and are undone in onStop, so the playback controls are live only
 * between those calls. Long-press menus route ringtone, share, track info and cache actions, and
 * permission flows keep their request in pending fields until a result callback resumes it;
 * shuffle and repeat modes live in shared preferences and are pushed to both the activity's
 * playlist and the service's.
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
import android.content.res.AssetManager;
import android.graphics.Bitmap;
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
import java.util.ArrayList;

/**
 * The activity is its own click, item-click and context-menu listener, so the control buttons and
 * the playlist adapter all call back into this instance.
 */
public class Audioplayer_1593095999_603160313c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it only
     * when null, and onStop unregisters and nulls it, so a stop/start pair never registers one
     * twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set from the binder in musicServiceConnection and cleared in onDestroy; nearly every command
     * checks it for null because clicks can arrive before binding completes.
     */
    private AudioService audioService;
    /**
     * serviceBound becomes true in onServiceConnected, while serviceBindRequested covers the gap
     * after bindService; onStop unbinds when either is set, so a bind still in progress is
     * released too.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Records that the refresh animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts it later, and the flag survives recreation through the saved
     * state.
     */
    private boolean startProgressPending;
    /**
     * True when the resource track list is handled through the playlist manager service; it
     * decides whether the playlist is loaded, saved and expanded there or built locally in
     * onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes that
     * item.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    private static boolean enabled = true;
    private boolean shareEnabled = true;
    private boolean showShareMenuItem = true;
    /**
     * The matching context menu entries are added only when a flag is true, and
     * onContextItemSelected checks the flag again before acting on the selection.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * The track info strings shown in dialog 2; onSaveInstanceState writes them and onCreate reads
     * them back, so a dialog reopened after rotation shows the same data.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; a non-null value after recreation counts as a pending
     * track info request in onCreate.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose info fetch failed, which isNewHtml uses to skip refetching it;
     * volatile because a listener callback writes it while the main thread reads it.
     */
    volatile String lastBadHtml;
    /**
     * -1 in both means no permission flow is pending; otherwise the code is 1, 2 or 3 for
     * ringtone, notification or alarm, and the type field holds the playlist position to act on.
     */
    private int pendingRequestCode = -1;
    private int pendingPermissionType = -1;
    private boolean retainingInstance;
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Starting tints for the controls; applyThemeColors overwrites them, but keeps activeIconColor
     * as is when no text color is given and the theme has no toolbar style.
     */
    private int activeIconColor = -536870913;
    private int inactiveIconColor = -536870913;
    private int toolbarColor;
    private CacheSyncTask cacheSyncTask;
    private boolean refreshPending;
    /**
     * Replaced by the stored player type at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private TrackInfoLoader pendingCacheItemTask;

    /**
     * Builds share text for one item: the title, then whichever of artist, album and year are set,
     * comma-separated in parentheses, then the uri for remote items. For title "Song", artist "A",
     * no album, year "1999" and remote uri u, the inner text is "Song (A, 1999) u". An item with
     * no title uses only its uri, and a null item gives an empty inner text; the result is always
     * wrapped in the listening_to string.
     */
    private String describeItem(AudioItem aItem) {
        String result = "";
        if (aItem != null) {
            String title = aItem.title;
            // A missing title skips the artist, album and year details even when they are set,
            // leaving only the uri.
            if (title == null || title.length() <= 0) {
                String uri = aItem.uri;
                if (uri != null && uri.length() > 0) {
                    result = aItem.uri;
                }
            } else {
                String artist = aItem.artist;
                String album = aItem.album;
                String year = aItem.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum  = (album  != null && album.length() > 0);
                boolean hasYear   = (year   != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // Remote items get their uri appended so the text points at the stream itself.
                if (aItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += aItem.uri;
                }
                result = title;
            }
        }
        return getString(R.string.listening_to, result);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_603160313c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Entry point for the ringtone, notification and alarm actions once settings may be written.
     * The request is stored first because both the rationale dialog and the system permission
     * callback finish the action later from pendingRequestCode and pendingPermissionType. When
     * write storage is already granted, it dispatches at once on the request code.
     */
    private void runStorageAction(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingPermissionType = position;
        if (android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // An explanation should be shown
                final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored pendingRequestCode, so
                                // onRequestPermissionsResult sees the same 1, 2 or 3 that was
                                // passed to runStorageAction.
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1593095999_603160313c.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingPermissionType = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingPermissionType = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPermissionType = -1;
                    }
                };
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        ok, cancel);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Codes 1, 2 and 3 select the ringtone, notification and alarm types; any other code
            // does nothing here but still clears the pending state below.
            switch (requestCode) {
                case 1:
                    setRingtoneForType(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneForType(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneForType(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingPermissionType = -1;
        }
    }

    /**
     * Asks the user to grant write-settings access on the system settings screen. The positive
     * button opens that screen with request code 50; onActivityResult then rechecks
     * canWriteSettings and, if access was granted, reruns runStorageAction with the stored code
     * and position. Any other button or a cancel clears the pending state.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingPermissionType = position;
        final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package uri opens the settings entry of this app rather than the
                        // general list.
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingPermissionType = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingPermissionType = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPermissionType = -1;
            }
        };
        showPermissionDialog(getString(R.string.write_settings_permission_request), ok, cancel);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this).b(message).a(listener).b(listener).a(cancelListener).c().show();
    }

    /**
     * Settings.System.canWrite exists only from API 23; on earlier releases the check simply
     * returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
     * hides the ringtone option and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Only request code 50, the write-settings screen, is handled here. If access is now granted
     * and both pending values survived the trip, the storage step resumes with them; if not, the
     * pending request is dropped. Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingPermissionType != -1) {
                    runStorageAction(pendingRequestCode, pendingPermissionType);
                }
            } else {
                pendingRequestCode = -1;
                pendingPermissionType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop go to the service as start
     * intents and need a bound service; previous and next go to the service only when it plays
     * this playlist, otherwise they just move the local selection.
     */
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service receives this activity's playlist before the play intent, so the
                // index in the intent refers to this list.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Plays from the playlist's current index, or from index 0 when there is no
                // playlist.
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                startService(playIntent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.prev) {
            // Without a service playing this list the step is local only, and notifyDataSetChanged
            // redraws the rows for the new current index.
            if (isPlayingCurrentPlaylist()) {
                Intent pauseIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent pauseIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between two modes; any mode other than SEQUENTIAL switches back to
            // SEQUENTIAL.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
            // toast message.
            switch (mode) {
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

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // called when a list item gets a long press
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs telephony as well as the flag, so a device without a phone
            // never offers it.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        Intent intent = null;
        final int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                // Set as ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        // With write access already available the storage permission step runs
                        // directly; otherwise the settings screen comes first and onActivityResult
                        // resumes from there.
                        runStorageAction(1, id);
                    } else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;
            case 2:
                // Set as notification sound
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        runStorageAction(2, id);
                    } else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;
            case 3:
                // Set as alarm sound
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        runStorageAction(3, id);
                    } else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;
            case 4:
                // Share...
                intent = null;
                if (shareEnabled) {
                    int errId = 0;
                    // Each failure shows a toast and leaves intent null, so no share sheet opens.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String text = describeItem(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, defaultTitleResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            errId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errId = R.string.error_no_playlist;
                    }
                    if (errId != 0) {
                        Toast.makeText(this, errId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem itemToDisplay = playlist.getItem(id);
                    if (itemToDisplay != null) {
                        // the track info is loaded in onPrepareDialog()
                        trackInfoItem = itemToDisplay;
                        // Dialog 3 is the progress dialog built in onCreateDialog.
                        showDialog(3);
                    }
                }
                break;
            // Download-then-play for cacheable, non-stream items. The play request, carrying the
            // track index, playlist id, manager key prefix, optional title and a second
            // PendingIntent for loading the saved playlist file, is wrapped in a PendingIntent and
            // handed to the cache service along with the download.
            case 11:
                if (playlist != null) {
                    AudioItem itemToPlay = playlist.getItem(id);
                    if (itemToPlay != null) {
                        boolean autoPlay = true;
                        boolean pin = false;
                        if (itemToPlay.isCacheable() && !itemToPlay.mediaType.isStream()) {
                            // Each PendingIntent gets a fresh code from RequestCodes.next(), since
                            // Android treats PendingIntents with equal intents and equal request
                            // codes as the same one.
                            int requestCode = RequestCodes.next();
                            Playlist playlistToRestore = playlist;
                            // Intent to start if download is successful
                            String title = itemToPlay.title;
                            Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", id);
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                            if (playlistToRestore != null) {
                                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlistToRestore.playlistId);
                            }
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_603160313c_PlaylistManager.getKeyPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1593095999_603160313c_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_603160313c_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent playAfterDownloadIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playAfterDownloadIntent != null) {
                                // A bound cache service is called directly; otherwise the download
                                // is requested with a start intent carrying the same uri,
                                // auto-play flag and PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(itemToPlay.uri, pin, autoPlay, playAfterDownloadIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", itemToPlay.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", autoPlay);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", playAfterDownloadIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Download only, with auto-play off; stream items and items that are not cacheable are
            // left alone.
            case 12:
                if (playlist != null) {
                    AudioItem itemToPlay = playlist.getItem(id);
                    if (itemToPlay != null) {
                        boolean autoPlay = false;
                        if (itemToPlay.isCacheable() && !itemToPlay.mediaType.isStream()) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", itemToPlay.uri);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", autoPlay);
                                startService(intent);
                            } else {
                                audioCacheService.requestDownload(itemToPlay.uri);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; when it is unbound the request is dropped.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem itemToCancel = playlist.getItem(id);
                        if (itemToCancel != null) {
                            audioCacheService.cancelDownload(itemToCancel.uri);
                        }
                    }
                }
                break;
            // Both groups play the selected position, the same way a row tap does.
            case 14:
            case 15:
                playTrackAt(id);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause applies only when the service holds a playlist matching this one and the
            // position can be selected; auto-start is turned off before the pause intent is sent.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean needRestart = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.canSelect(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        needRestart = true;
                    }
                    if (needRestart) {
                        startService(intent);
                    }
                }
                break;
            // Same checks as pause, but sends the stop action instead.
            case 17:
                if (audioService != null && playlist != null) {
                    boolean needRestart = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.canSelect(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        needRestart = true;
                    }
                    if (needRestart) {
                        startService(intent);
                    }
                }
                break;
            // Resets one item: when the service plays this playlist it seeks to 0, and in both
            // branches a bound cache service gets size 0 for that uri; the list redraws only when
            // one of those resets happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean needRestart = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.canSelect(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUriAt(id), 0);
                        }
                        needRestart = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUriAt(id), 0);
                            needRestart = true;
                        }
                    }
                    // refresh adapter
                    if (needRestart) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file for the item, directly through a bound cache service or with
            // a DELETE start intent otherwise.
            case 19:
                if (playlist != null) {
                    AudioItem itemToPurge = playlist.getItem(id);
                    if (itemToPurge != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", itemToPurge.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCache(itemToPurge.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593095999_603160313c_activity_title);
        // inflate track player controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
            // the findViewById calls below rely on.
            stub.setInflatedId(-1);
            // If inflation yields nothing the stub is hidden; the lookups below then return null,
            // which each button setup checks.
            if (stub.inflate() == null) {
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
        ImageButton btn = (ImageButton)findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // True when the info dialog was showing or a fetch was outstanding before recreation; it
        // switches the playlist load below from a 24-hour max age to 0.
        boolean trackInfoPending = false;
        if (state != null) {
            trackInfoPending = state.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // The key must stay "LastBad7Html" to match what onSaveInstanceState writes.
            lastBadHtml = state.getString("LastBad7Html");
            trackInfoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressPending = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (intent != null && state == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;
        boolean expanding = Audioplayer_1593095999_603160313c_PlaylistManager.isLoadingOrExpanding(this);
        if (!expanding) {
            playlistExpandable = Playlist.loadFromResources(this, R.array.Audioplayer_1593095999_603160313c_track_types, R.array.Audioplayer_1593095999_603160313c_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                if (!showingTrackInfo && !trackInfoPending) {
                    // 86400000 ms is 24 hours (24 × 60 × 60 × 1000), the max age passed to the
                    // manager for the saved playlist file.
                    loadPlaylistWithMaxAge(86400000L);
                } else {
                    loadPlaylistWithMaxAge(0);
                }
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the saved shuffle and repeat modes, so no manager round trip is needed;
                // expandPlaylist uses the same key, source and id.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1593095999_603160313c/playlist_17";
                expander = expander.withResources(this,
                        R.array.Audioplayer_1593095999_603160313c_track_files,
                        R.array.Audioplayer_1593095999_603160313c_track_titles,
                        R.array.Audioplayer_1593095999_603160313c_track_descriptions,
                        R.array.Audioplayer_1593095999_603160313c_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.playlistId = getClass().getName();
                playlist = expander.build();
                setupRecyclerAdapter();
            }
        } else {
            // On a fresh start while the manager is busy, only the flags are set; the
            // PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast, received once onStart registers the
            // receiver, delivers the playlist.
            if (state == null) {
                playlistExpandable = Playlist.loadFromResources(this, R.array.Audioplayer_1593095999_603160313c_track_types, R.array.Audioplayer_1593095999_603160313c_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1593095999_603160313c_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showBanner(this, adLayout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the foreground color from the toolbar theme;
        // onToolbarSwatchReady may call it again later with a real color.
        applyThemeColors(-1);
    }

    @Override
    public void onPause() {
        // Saves the first fully visible row, the playback state and the current index, which
        // restoreListScroll reads when the adapter is set up again.
        super.onPause();
        // save scroll position
        saveListState();
        // onRetainCustomNonConfigurationInstance sets this during a configuration change, which
        // happens after onPause, so the reset here leaves it true only for a recreation in
        // progress.
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is stored only while the info dialog is showing and its scroll view
        // exists.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", startProgressPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() { setContentView(R.layout.audio_main); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenuItem) {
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
            // The item is kept so startRefreshAnimation and stopRefreshAnimation can reach it
            // later; null means the menu has no refresh item.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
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
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                // Share...
                handled = true;
                String text = "";
                // Share text prefers what the service is playing, then the playlist's current item
                // via describeItem, then the app label; a playing remote track titled "Song" with
                // uri u gives the listening_to text for "Song" followed by " u".
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getCurrentTitle();
                    // The placeholder no_track title is not shared as a track name.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }

                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = describeItem(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, defaultTitleResId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // The list position is saved first so the rebuilt adapter can scroll back to it in
            // setupRecyclerAdapter.
            case R.id.refresh:
                // save list state
                saveListState();
                // expand playlist
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showBanner(this, adLayout);
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int fgColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(fgColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // bindService does not deliver this intent to onStartCommand, so the action and extra
            // here only identify the binding.
            Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service when needed; the binder arrives in
            // musicServiceConnection.onServiceConnected.
            bindService(playIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, iFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            iFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, iFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, iFilter);
            }
        }
        // Runs before binding completes, so without a service it shows the disabled no-track state
        // until the connection callback redraws.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status = Audioplayer_1593095999_603160313c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing the age limit in
     * milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * makes the receiver call expandPlaylist.
     */
    private void loadPlaylistWithMaxAge(final long milliseconds) {
        Intent loadIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_603160313c_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_603160313c_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", milliseconds);
        startService(loadIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1593095999_603160313c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBindRequested) {
            // Both flags are cleared together so the next onStart binds again.
            unbindService(musicServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        // Both views are looked up again on next use, and a null seekBar ends the progressUpdater
        // chain.
        trackTitleView = null;
        seekBar = null;
        // Also clears startProgressPending, so a menu built later does not restart the animation.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForType(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForType(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForType(pendingPermissionType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingPermissionType = -1;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // trackInfoView comes from onCreateDialog for id 2; without it, or when the info is
            // not marked as showing, nothing is filled.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = null;
                View line = null;
                header = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field hides its heading, divider and text together when empty, so
                // the dialog shows only rows that have data.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posting delays the scroll until the ScrollView has laid out the new
                            // text; trackInfoScrollY is 0 for a fresh dialog and the saved offset
                            // after recreation.
                            scroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // With no item to fetch, the progress dialog is removed when the handler runs the
            // posted task, since it cannot be removed while still being prepared.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.mediaType.isStream()) {
                    // A stream whose uri last failed skips the network and goes straight to
                    // prepareTrackInfo with empty stream info.
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;
                        StreamInfoListener listener = new StreamInfoListener(item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        // The fetch runs as an AsyncTask; StreamInfoListener passes its result on
                        // to prepareTrackInfo.
                        task.execute(new String[]{item.uri});
                    } else {
                        prepareTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    trackInfoItem = item;
                    AssetFileDescriptor afd = null;
                    AssetInfoListener listener = new AssetInfoListener(item);
                    // Assets are opened by file descriptor, prefixed with the playlist folder when
                    // one is set: folder "music" and uri "a.mp3" open "music/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String fname = item.uri;
                            AssetManager assetManager = getAssets();
                            String parent = playlist != null ? playlist.folder : null;
                            if (parent != null && !"".equals(parent)) {
                                fname = parent + "/" + fname;
                            }
                            afd = assetManager.openFd(fname);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareTrackInfo(item, ShoutcastInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Every other item is read by uri in a FileTrackInfoTask with the same
                        // listener.
                        FileTrackInfoTask task = new FileTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    private boolean isNewHtml(String uri) {
        // A null uri is never fetched; otherwise only the uri of the last failed fetch is skipped.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Final step of the stream and fallback paths: clears the task state at once, then on the
     * handler removes progress dialog 3, fills the info strings and shows dialog 2. Artist, album
     * and year are emptied, so these dialogs show only title, stream status and description.
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        // dispose of task and item
        trackInfoItem = null;
        trackInfoTask = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // remove old dialog
                    removeDialog(3);
                    // update info-strings
                    final String LINE_SEPARATOR = System.getProperty("line.separator");
                    String shoutcast = "";
                    // Real stream info appends the stream name to the title after a blank line and
                    // builds a five-line status block: online or offline, current and unique
                    // listeners, peak, maximum and bitrate.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        if (shoutcastInfo.getStreamName().length() > 0) {
                            trackInfoTitle += LINE_SEPARATOR + LINE_SEPARATOR + shoutcastInfo.getStreamName();
                        }
                        shoutcast = getString(shoutcastInfo.onlineFlag != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + LINE_SEPARATOR
                                + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners)
                                + LINE_SEPARATOR
                                + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)
                                + LINE_SEPARATOR
                                + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)
                                + LINE_SEPARATOR
                                + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // show dialog...
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Tints the player controls. textColor -1 means take the foreground color from the toolbar
     * theme; any other value becomes the active color. The inactive color starts equal to the
     * active one and is replaced by a theme-derived variant when the toolbar theme exists; shuffle
     * and repeat start with it until their indicators update.
     */
    private void applyThemeColors(int textColor) {
        if (textColor == -1) {
            int styleResourceId = ThemeUtils.resolveThemeRes(this, R.attr.toolbar_theme);
            if (styleResourceId != 0) {
                Context ctx = ThemeUtils.getThemedContext(this, styleResourceId);
                activeIconColor = ThemeUtils.getForegroundColor(ctx);
            }
        } else {
            activeIconColor = textColor;
        }
        inactiveIconColor = activeIconColor;
        int styleResourceId = ThemeUtils.resolveThemeRes(this, R.attr.toolbar_theme);
        if (styleResourceId != 0) {
            Context ctx = ThemeUtils.getThemedContext(this, styleResourceId);
            inactiveIconColor = ThemeUtils.getInactiveIconColor(ctx, activeIconColor);
        }
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
    }

    /**
     * Checks before handing the item to SetRingtoneService: external storage must be mounted, the
     * playlist and position valid, the item not a stream, and a ringtone needs telephony. Each
     * failure shows its own toast and stops; the service gets the item, the playlist folder and
     * the type.
     */
    private void setRingtoneForType(final int position, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            if (item.mediaType.isStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                return;
            }
            if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
            Intent dialogIntent = new Intent(this, SetRingtoneService.class);
            dialogIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
            dialogIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            dialogIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
            startService(dialogIntent);
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
     * other value, so callers must pass one of those three.
     */
    private String getRingtoneTypeLabel(int type) {
        int labelResId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    labelResId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    labelResId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            labelResId = R.string.alarm_sound;
        }
        return getString(labelResId);
    }

    /**
     * The saved preference wins; since a missing saved value reads as SEQUENTIAL, the playlist's
     * mode, then the service's, apply only when no preferences object is available.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                }
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            mode = Playlist.RepeatMode.OFF;
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                }
            }
        }
        return mode;
    }

    /**
     * Shared by shuffle and repeat, which store their enum names as strings under PLAYLIST_MODE
     * and REPEAT_MODE.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String shuffle = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            // Enum.valueOf throws IllegalArgumentException for a stored name that is not a
            // ShuffleMode constant.
            result = Playlist.ShuffleMode.valueOf(shuffle);
        }
        return result;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String repeat = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // Enum.valueOf throws IllegalArgumentException for a stored name that is not a
            // RepeatMode constant.
            result = Playlist.RepeatMode.valueOf(repeat);
        }
        return result;
    }

    /**
     * Applies one repeat mode everywhere it is kept: the service, the activity's playlist, the
     * indicator and the saved preference, then shows the message. Menu callers pass null to skip
     * the toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive tint, ONE_TRACK the repeat-one icon and
     * ALL_TRACKS the plain icon, both in the active tint.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int tintColor;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tintColor = inactiveIconColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tintColor = activeIconColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tintColor = activeIconColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The playlist is stored with setCurrentPlaylist before the SAVE intent starts; the intent
     * itself only names the file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_603160313c_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_603160313c_playlist.json");

        Audioplayer_1593095999_603160313c_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Applies a shuffle mode to the activity's playlist and the service's, updates the indicator,
     * saves the mode and shows the message. SHUFFLE reshuffles the activity's list; the service's
     * list is reshuffled only when there is no activity list or sameTracks reports that the two
     * differ.
     */
    private void setPlaylistMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !servicePlaylist.sameTracks(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

    /**
     * SHUFFLE keeps the current icon drawable and only switches to the active tint; SEQUENTIAL
     * resets the icon and uses the inactive tint.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            int tintColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tintColor = inactiveIconColor;
                    break;
                case SHUFFLE:
                    tintColor = activeIconColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * One Toast is reused, so rapid taps replace its text instead of queueing several toasts.
     */
    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Looked up lazily; onCreate and updatePlayPauseButtons both fill these when null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private Toast statusToast = null;

    /**
     * On connect, adopts the service and reconciles playlists: if the service already holds a
     * non-empty playlist matching this one, the activity switches to the service's instance and
     * gives it to the adapter; if the service's playlist is empty or missing, the activity's
     * playlist is given to the service. A pending autoPlayTrack, or else refreshPending, then
     * starts playback, and the indicators are redrawn last.
     */
    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // serviceReference is read through get(); a null result leaves audioService null, and
            // the checks below then skip playlist setup.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            refreshPlaybackUi();
            needsSeekBarRetry();
            // A paused service playing this list stops the blinking time display.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (seekBlinker != null) {
                    seekBlinker.stop();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist readyPlaylist = audioService.getPlaylist();
                if (readyPlaylist != null && readyPlaylist.size() != 0) {
                    if (playlist.matches(readyPlaylist)) {
                        playlist = readyPlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(needsRefresh());
                        needsRefresh();
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(readyPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(needsRefresh());
                }
                needsRefresh();
                // autoPlayTrack is reset to -1 after use, so a later reconnect does not start the
                // track again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrackAt(0);
                    refreshPending = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On connect, points the cache service at the shared audio_cache.dat file and merges in this
     * screen's own cache file; on disconnect, clears the bound flag and any pending cache item
     * task.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_603160313c_cache.dat");
            needsRefresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            pendingCacheItemTask = null;
            needsRefresh();
        }
    };

    private static boolean needsRefresh() {
        return false;
    }

    private static boolean needsSeekBarRetry() {
        return false;
    }

    private static boolean needsProgressUpdate() {
        return true;
    }

    private static boolean needsNowPlayingUpdate() {
        return true;
    }

    /**
     * True only with a bound cache service and a non-empty string whose mapped cache path exists
     * on disk.
     */
    private boolean cacheFileExists(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                if (!servicePlaylist.isSameAs((Object) playlist)) {
                    // A non-matching service playlist makes the method return with the service
                    // left unchanged.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is carried over; if it is -1 or no longer points at the
                    // service's current item, that item is looked up in newPlaylist, first as an
                    // item and then by uri.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Turns service broadcasts into control updates. Every broadcast is ignored unless the service
     * is playing this activity's playlist, so playback of some other playlist never drives these
     * controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The state extra must hold a PlaybackState name; valueOf throws for anything
                // else.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    // Preparing shows the new title and the pause button and zeroes the seek bar
                    // and time before the first position update.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getCurrentTitle());
                        }
                        updatePlayPauseButtons(true);
                        showTimeCurrent();
                        // zero out view
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    // Stopped clears the title unless it already shows no_track.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        showTimeCurrent();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing rereads duration and position from the service via
                    // refreshPlaybackUi, which also restarts the one-second progress updates.
                    case Playing:
                        needsProgressUpdate();
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showTimeCurrent();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (seekBlinker != null) {
                            seekBlinker.stop();
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Positions share units with the seek bar maximum, which refreshPlaybackUi
                    // sets from getDuration.
                    int newPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);
                    setTimeCurrent(TimeFormatter.format(newPosition));
                    return;
                }
                needsSeekBarRetry();
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                needsNowPlayingUpdate();
                String newTitle = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                if (newTitle == null || newTitle.length() == 0) {
                    newTitle = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    // keep the shown track information while stopped
                    newTitle = "";
                }
                setTrackTitle(newTitle);
                return;
            }
            // Only the error broadcast acts here: a non-null message replaces the title.
            if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text still goes into the saved
     * state and is reapplied on recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    private TextView trackTitleView;
    /**
     * The text last set as title, saved as StatusText; a value equal to no_track means no track is
     * shown.
     */
    private String statusText;
    private View trackInfoView;

    /**
     * The blink starts only once the time view has been looked up, which setTimeCurrent does.
     */
    private void showTimeCurrent() {
        if (seekBlinker != null && timeCurrentView != null) {
            seekBlinker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean timeCurrentBlinkOn = false;

    /**
     * Each call flips the current-time view between visible and invisible, producing the blink
     * while the controller keeps calling it.
     */
    private BlinkController seekBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeCurrentBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeCurrentBlinkOn = !timeCurrentBlinkOn;
            }
        }
    });

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    private void setTimeCurrent(String currentPosition) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentPosition);
        }
    }

    private void setTimeTotal(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    /**
     * Shows exactly one of the two buttons: pause when isPlaying is true and the service plays
     * this playlist, play in every other case.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean display = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (display) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (display) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's results: loaded and expanded playlists become the activity's
     * playlist, a failed load starts an expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when a service is bound and its
                // playlist is null or matches the old activity playlist. A null service playlist
                // gives true; a bound service with a non-matching playlist gives false, so that
                // playlist is kept.
                boolean needSetPlaylist = !(audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedList = Audioplayer_1593095999_603160313c_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    // The saved preferences override the modes stored in the file, so a toggle
                    // made since the save wins.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    setupRecyclerAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saving right after the load stores the modes just applied.
                    savePlaylist();
                    if (needSetPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    needsProgressUpdate();
                    refreshPlaybackUi();
                    needsSeekBarRetry();

                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (seekBlinker != null) {
                            seekBlinker.stop();
                        }
                    }
                    needsRefresh();
                }
                return;
            }
            // No usable saved file, so the playlist is rebuilt from resources.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needSetPlaylist = !(audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedList = Audioplayer_1593095999_603160313c_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    setupRecyclerAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (needSetPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    needsRefresh();
                }
                stopRefreshAnimation();
                return;
            }
            // Only the error broadcast with status ERROR_EXPANDING changes anything;
            // PLAYLIST_SAVED needs no screen update.
            if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // The status extra must hold a PlaylistStatus name; valueOf throws for
                    // anything else.
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // INFO
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                    .a(R.string.track_info_dialog_title)
                    .a(trackInfoView)
                    .a(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Closing or cancelling clears showingTrackInfo so the dialog is not
                            // marked as showing in the saved state.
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
            case 3:
                // TRACK INFO TASK (progress dialog)
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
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

    /**
     * Null until a playlist is built or loaded; the connection callback and the manager receiver
     * replace it, and most actions check it for null.
     */
    private Playlist playlist;

    /**
     * Redraws the controls from the service. With a service playing this playlist it enables the
     * seek bar, sets the maximum to the duration, shows position and total, and schedules
     * progressUpdater after 1000 ms when playing; with no current track only the progress is
     * zeroed. Otherwise it disables and zeroes everything and shows no_track.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service title replaces the shown text only when nothing meaningful is
                    // shown yet, so a title set by a broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getCurrentTitle());
                    }
                    int currentPosition = audioService.getPosition();
                    // A -1 from getPosition or getDuration means no value and shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeCurrent(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    setTimeTotal(totalDuration != -1 ? TimeFormatter.format(totalDuration) : "0:00");
                    if (audioService.isPlaying()) {
                        // progressUpdater then reposts itself every second while the service keeps
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek; progress set in code has fromUser false and never
                        // loops back into seekTo.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setTimeCurrent(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                showTimeCurrent();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Polls the service position once a second and stops rescheduling when playback stops or
     * pauses; a null seek bar, as after onStop, ends the chain too.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                needsSeekBarRetry();
                return;
            }
            int currentPosition = audioService.getPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setTimeCurrent(TimeFormatter.format(currentPosition));
            } else {
                seekBar.setProgress(currentPosition);
                setTimeCurrent("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * matches decides whether the service plays this activity's list; a null service or playlist
     * counts as not playing it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    protected LinearLayoutManager layoutManager;
    private int autoPlayTrack = -1;

    protected RecyclerView recyclerView;

    /**
     * Without a menu item yet, the request is remembered in startProgressPending for
     * onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. A playlist with
     * the same key, source, id and saved modes is set as the manager's current one first, then the
     * resource ids and file name go out with SAVE_AFTER_EXPANDING set; PlaylistManagerReceiver
     * takes the result on PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_603160313c_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1593095999_603160313c/playlist_17";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.playlistId = getClass().getName();
        Audioplayer_1593095999_603160313c_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_603160313c_track_files);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_603160313c_track_titles);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_603160313c_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_603160313c_track_types);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_603160313c_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and swaps the playlist into it afterwards, then restores
     * the saved scroll row. With both a playlist and a service, a pending autoPlayTrack or
     * refreshPending may start playback; autoPlayTrack is cleared even when the state check skips
     * it.
     */
    private void setupRecyclerAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_603160313c));
        } else {
            PlaylistAdapter adapter_1 = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter_1 != null) {
                adapter_1.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        // See if we need to start playing a track...
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            boolean matchingPlaylist = playlist.matches(audioService.getPlaylist());
            // && binds tighter than ||, so this reads stopped || isActive() || (isPaused() &&
            // !matchingPlaylist). A stopped or active service gets the requested track. A paused
            // one gets it only when it holds a different playlist, so a paused track of this same
            // list is left where it is.
            if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isActive() || audioService.isPaused() && !matchingPlaylist) {
                playTrackAt(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (refreshPending) {
            boolean matchingPlaylist = playlist.matches(audioService.getPlaylist());
            // Same precedence as above: a stopped or active service, or a paused one holding a
            // different playlist, restarts from track 0.
            if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isActive() || audioService.isPaused() && !matchingPlaylist) {
                playTrackAt(0);
            }
        } else {
            return;
        }
        refreshPending = false;
    }

    /**
     * Makes index current, then plays it when the adapter has an item there and a service exists.
     * The playlist goes to the service with auto-start off, and a PLAY intent names the index; if
     * not yet bound, the same intent is used to bind, otherwise the controls are redrawn at once.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter_1 = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter_1 != null ? (AudioItem)adapter_1.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);

            startService(playIntent);

            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(playIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Reads the row saved by saveListState from the activity's private preferences; 0 when nothing
     * was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int visiblePosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(visiblePosition);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, such as for
     * an empty list, so 0 is stored instead. The playback state and current index are saved beside
     * it under playerState and currentTrack.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visiblePosition == -1) {
                visiblePosition = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", visiblePosition);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    private int displayRotation = -1;
    /**
     * Created with the activity on the main thread, so work posted to it, such as dialog changes,
     * runs there.
     */
    private final Handler handler = new Handler();

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            needsRefresh();
        }
    }

    // Brings the cache states of the playlist's items in line with the files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute; doInBackground reads the activity's playlist and
         * services through it with no null check.
         */
        Audioplayer_1593095999_603160313c activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            // Needs a playlist and a bound cache service; otherwise the task reports no change.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean storageReady = CacheEnvironment.isStorageReady();
                boolean downloadAllowed = CacheEnvironment.isDownloadAllowed();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // The loop checks isCancelled on every item, so the cancel in onStop stops it
                    // between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameTrack(currentItem);
                            if (activity.audioCacheService.exists(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A cached flag is cleared when storage is not ready or its file
                                // is gone; a DOWNLOADED item is marked cached when its file exists
                                // and reset to NONE when not.
                                if (cacheItem.cached) {
                                    if (!(storageReady && activity.cacheFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && activity.cacheFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setCached(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are requested again only while downloads are
                                // allowed, and only when cacheable and not streams.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.mediaType.isStream()) {
                                        activity.audioCacheService.requestDownload(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING while playing and PAUSED
                            // while paused; a stopped current track keeps its state.
                            if (isCurrentPlaylist && isCurrentItem) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only file presence is reconciled; playback states are left
                    // as they are.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.exists(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (storageReady && activity.cacheFileExists(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setCached(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && activity.cacheFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setCached(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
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
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The adapter redraws only for a run that was not cancelled and changed something.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives the result of a stream info fetch for one item and passes it to prepareTrackInfo.
     */
    private class StreamInfoListener implements StreamInfoTask.Listener {
        private AudioItem item;

        public StreamInfoListener(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onSuccess(AudioItem loadedItem, ShoutcastInfo shoutcastInfo) {
            // A result for a different item is ignored, so a stale fetch cannot fill the dialog.
            if (loadedItem.equals(item)) {
                prepareTrackInfo(item, shoutcastInfo);
            }
        }

        @Override
        public void onFailure(AudioItem failedItem) {
            // Recording the failed uri makes the next request for it skip the network through
            // isNewHtml.
            lastBadHtml = failedItem.uri;
            prepareTrackInfo(item, ShoutcastInfo.empty());
        }
    }

    /**
     * On success, fills the info strings from the file's tags, keeps the playlist description and
     * clears stream info, then on the handler swaps progress dialog 3 for info dialog 2 scrolled
     * to the top; on failure, falls back to prepareTrackInfo with empty stream info.
     */
    private class AssetInfoListener implements TrackInfoTask.Listener {
        private AudioItem item;

        public AssetInfoListener(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onSuccess(AudioItem loadedItem, String title, String artist, String album, String year, ArrayList<Bitmap> imageList) {
            trackInfoAlbum = album;
            trackInfoArtist = artist;
            trackInfoDescription = item.description;
            trackInfoYear = year;
            trackInfoTitle = title;
            trackInfoShoutcast = "";

            trackInfoTask = null;
            trackInfoItem = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                }
            });
        }

        @Override
        public void onFailure(AudioItem failedItem) {
            prepareTrackInfo(item, ShoutcastInfo.empty());
        }
    }

    /**
     * Resource id passed to AppLabels.getLabel for the share text when no track text is available;
     * starts at -1.
     */
    int defaultTitleResId = -1;
    /**
     * Assigned in onCreate, before onStart registers the receivers with it.
     */
    private LocalBroadcastManager localBroadcastManager;

}
