/*
 * Background service that updates an on-disk AudioCacheMap. For each ACTION_SET_DOWNLOADED request
 * it loads the map from the named file, records a path under a key, pins the entry, marks it
 * DOWNLOADED and saves the map back. It then sends a local SAVED, CANCELLED or ERROR broadcast
 * that carries the request's extras. onStartCommand runs on the main thread before IntentService
 * queues the intent for onHandleIntent on its worker thread, so a CANCEL request can trip the
 * cancelSignal that the worker's running load or save is checking. On Android O and later,
 * onStartCommand puts the service in the foreground, and foregroundStarted lets every exit path
 * leave the foreground again.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * Acted on in onStartCommand, where it trips the current signal; by the time onHandleIntent
     * sees it, it is a no-op.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.AudioCacheUpdater.action.CANCEL";
    public static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev6373.app802892.AudioCacheUpdater.action.SET_DOWNLOADED";

    /**
     * EXTRA_PATH, EXTRA_AUDIO_CACHE_FILENAME and the key extra must all be non-empty; if any is
     * missing, onHandleIntent sends BROADCAST_ERROR.
     */
    public static final String EXTRA_PATH = "com.ixlerel.dev6373.app802892.extra.PATH";
    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev6373.app802892.extra.AUDIO_CACHE_FILENAME";

    /**
     * Each result broadcast copies the request's extras, so a receiver can tell which filename,
     * key and path the result belongs to.
     */
    public static final String BROADCAST_SAVED = "com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.ERROR";

    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Volatile because the worker thread replaces it for each load and save, while onStartCommand
     * and onDestroy read and trip it from the main thread.
     */
    private volatile CancelSignal cancelSignal;

    /**
     * Set only in onStartCommand on O and later; each path that ends a request clears it after
     * stopForeground.
     */
    private boolean foregroundStarted;
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    private void sendCancelledBroadcast(Intent intent) {
        Intent local = new Intent();
        local.setAction(BROADCAST_CANCELLED);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            local.putExtras(intent.getExtras());
        }
        localBroadcastManager.sendBroadcast(local);
    }

    private void sendErrorBroadcast(Intent intent) {
        Intent local = new Intent();
        local.setAction(BROADCAST_ERROR);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            local.putExtras(intent.getExtras());
        }
        localBroadcastManager.sendBroadcast(local);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only within this app's process, so the result broadcasts
        // stay in-app.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(AudioCacheUpdater.this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from O onward. Creating the channel in onCreate means
        // it exists before onStartCommand posts the foreground notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Trips any signal still held, so an in-flight load or save is told to stop when the
        // service is torn down.
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                String mp3Filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
                if (mp3Filename != null && mp3Filename.length() > 0) {
                    String streamInfoKey = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.KEY");
                    if (streamInfoKey != null && streamInfoKey.length() > 0) {
                        String path = intent.getStringExtra(EXTRA_PATH);
                        if (path != null && path.length() > 0) {

                            // A fresh map and a fresh signal for each request, so a cancel aimed
                            // at an earlier request cannot stop this one.
                            AudioCacheMap streamInfoCache = new AudioCacheMap();
                            cancelSignal = new CancelSignalImpl();
                            try {
                                streamInfoCache.load(AudioCacheUpdater.this, mp3Filename, cancelSignal);
                                // If the load was cancelled, the request ends with CANCELLED, and
                                // the map is neither changed nor saved.
                                if (cancelSignal != null && cancelSignal.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                    if (foregroundStarted) {
                                        stopForeground(true);
                                        foregroundStarted = false;
                                    }
                                    cancelSignal = null;
                                    return;
                                }
                                cancelSignal = null;
                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                                e.printStackTrace();
                                // Any other read failure ends the request with ERROR and skips the
                                // update.
                                sendErrorBroadcast(intent);
                                if (foregroundStarted) {
                                    stopForeground(true);
                                    foregroundStarted = false;
                                }
                                cancelSignal = null;
                                return;
                            }
                            // Path, pin and DOWNLOADED state are all set in memory first; the
                            // single save below writes them together.
                            streamInfoCache.putPath(streamInfoKey, path);
                            streamInfoCache.setPinned(streamInfoKey, true);
                            streamInfoCache.setState(streamInfoKey, CacheItem.CacheState.DOWNLOADED);

                            if (mp3Filename != null && mp3Filename.length() > 0) {
                                // The signal is kept in a local so that the check after save still
                                // works if onDestroy sets the field to null meanwhile.
                                CancelSignal saveSignal = new CancelSignalImpl();
                                cancelSignal = saveSignal;
                                try {
                                    streamInfoCache.save(AudioCacheUpdater.this, mp3Filename, saveSignal);
                                    // A cancelled save reports CANCELLED rather than SAVED.
                                    if (saveSignal.isCancelled()) {
                                        sendCancelledBroadcast(intent);
                                        if (foregroundStarted) {
                                            stopForeground(true);
                                            foregroundStarted = false;
                                        }
                                        return;
                                    }
                                    cancelSignal = null;
                                    Intent local = new Intent();
                                    local.setAction(BROADCAST_SAVED);
                                    local.addCategory(Intent.CATEGORY_DEFAULT);
                                    if (intent != null) {
                                        local.putExtras(intent.getExtras());
                                    }
                                    localBroadcastManager.sendBroadcast(local);

                                    if (foregroundStarted) {
                                        stopForeground(true);
                                        foregroundStarted = false;
                                    }
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Reached only when an extra is missing or the save threw; both cases report
                // ERROR.
                sendErrorBroadcast(intent);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
        // Leaves the foreground on the paths that did not return early, including a CANCEL intent
        // and a null intent.
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
    }

    /**
     * On O and later, each non-null intent, CANCEL included, first puts the service in the
     * foreground with the saving notification, under one fixed id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foregroundStarted = true;
                startForeground(notificationId, notification);
            }
            String action = intent.getAction();
            // Cancel trips whichever signal the worker currently holds, drops the foreground and
            // stops the service; the intent still goes on to super.onStartCommand.
            if (action != null && action.equals(ACTION_CANCEL)) {
                CancelSignal signal = cancelSignal;
                if (signal != null) signal.cancel();
                stopForeground(true);
                foregroundStarted = false;
                stopSelf();
            }
        }
        // IntentService's default queues the intent for onHandleIntent and chooses the restart
        // mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
