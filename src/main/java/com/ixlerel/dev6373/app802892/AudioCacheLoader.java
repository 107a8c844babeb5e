package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads an app-private cache file into a new map, one request at a time on the worker thread,
 * and registers the map under the file's name (AudioCacheService.registerCache) before it
 * broadcasts LOADED. Each request ends with one LOADED, FILE_NOT_FOUND, CANCELLED or ERROR local
 * broadcast carrying the request's extras, so FILENAME and MERGE_AND_DELETE come back.
 */
public class AudioCacheLoader extends IntentService {
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.extra.FILENAME";

    public static final String BROADCAST_LOADED = "com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.ERROR";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set while a load runs, so onDestroy can stop it.
     */
    private volatile CancelSignal cb;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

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
    }

    @Override
    public void onDestroy() {
        CancelSignal signal = cb;
        if (signal != null) {
            signal.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        if (fileName == null || fileName.length() == 0) {
            sendBroadcast(BROADCAST_ERROR, intent);
            return;
        }
        AudioCacheMap cache = new AudioCacheMap();
        CancelSignal signal = new CancelSignalImpl();
        cb = signal;
        try {
            cache.load(this, fileName, signal);
            if (signal.isCancelled()) {
                sendBroadcast(BROADCAST_CANCELLED, intent);
            } else {
                AudioCacheService.registerCache(fileName, cache);
                sendBroadcast(BROADCAST_LOADED, intent);
            }
        } catch (FileNotFoundException e) {
            sendBroadcast(BROADCAST_FILE_NOT_FOUND, intent);
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast(BROADCAST_ERROR, intent);
        } finally {
            cb = null;
        }
    }
}
