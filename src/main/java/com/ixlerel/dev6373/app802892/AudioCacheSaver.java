/*
 * Saves an in-memory cache map to its app-private file in the background and reports the outcome
 * by local broadcast. On Android O and later, onCreate makes a quiet notification channel and
 * onStartCommand puts the service in the foreground under it before handing the intent to the
 * IntentService queue. onHandleIntent looks up the map that AudioCacheService registered under the
 * request's file name and saves it with a cancel signal. The signal is held in cb so onDestroy can
 * stop a save that is still writing.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the cache map registered under a file name (AudioCacheService.registerCache) to that
 * app-private file, one request at a time on the worker thread. Each request ends with one
 * SAVED, CANCELLED or ERROR local broadcast carrying the request's extras, FILENAME among them.
 */
public class AudioCacheSaver extends IntentService {
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.extra.FILENAME";

    public static final String BROADCAST_SAVED = "com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.ERROR";

    /**
     * The channel made in onCreate and the notification built in onStartCommand use this id, so
     * both must keep the same value.
     */
    private static String channelId = "audio_cache";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set while a save runs, so onDestroy can stop it.
     */
    private volatile CancelSignal cb;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Every extra of the request is copied so receivers can tell which file the answer is for.
     * Receivers must list CATEGORY_DEFAULT in their filters, since an intent's categories all have
     * to match.
     */
    private void sendBroadcast(String action, Intent intent) {
        Intent local = new Intent();
        local.setAction(action);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent.getExtras() != null) {
            local.putExtras(intent.getExtras());
        }
        localBroadcastManager.sendBroadcast(local);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Notification channels exist only from API 26; making a channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it enters the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setContentText("")
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            startForeground(R.id.audio_cache_saver_notification, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        CancelSignal signal = cb;
        if (signal != null) {
            signal.cancel();
        }
        // The notification is removed even when no save ran.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // A missing or unregistered file name finds no map, so the request ends with ERROR and
        // nothing is written.
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        if (cache == null) {
            sendBroadcast(BROADCAST_ERROR, intent);
            return;
        }
        CancelSignal signal = new CancelSignalImpl();
        // The signal is published before the save begins so onDestroy can cancel a write in
        // progress; finally clears it whether the save succeeds or throws.
        cb = signal;
        try {
            cache.save(this, fileName, signal);
            // A cancelled save returns normally and leaves the old file, so the signal is checked
            // afterwards to choose between CANCELLED and SAVED.
            sendBroadcast(signal.isCancelled() ? BROADCAST_CANCELLED : BROADCAST_SAVED, intent);
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast(BROADCAST_ERROR, intent);
        } finally {
            cb = null;
        }
    }
}
