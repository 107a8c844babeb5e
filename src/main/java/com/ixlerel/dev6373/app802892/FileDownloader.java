package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles download intents one at a time on the worker thread. Cancel requests are matched on the
 * main thread in onStartCommand, so the state both threads share is volatile.
 */
public class FileDownloader extends IntentService {

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Set from the main thread and read on the worker, and the reverse for url and timestamp,
     * hence volatile.
     */
    private volatile boolean cancelled;
    private volatile String url;
    private volatile long timestamp;
    /**
     * Cancel times of requests that were not running when their cancel came, by URI.
     */
    private final Map<String, Long> cancelledRequests = new ConcurrentHashMap<>();

    ProgressListener progressListener;
    LocalBroadcastManager broadcastManager;

    // Try to download a given file, identified by a URI, into a specified
    // file or directory.
    private File downloadFile(String uri, String directory, String acceptHeader, Collection<String> allowedMimeTypes, boolean overwriteExisting, Intent parentIntent) {
        // Returns null without broadcasting anything when either argument is missing.
        if (uri == null || directory == null)
            return null;

        File destination;
        File file = new File(directory);
        // An existing directory gets a file name guessed from the URI. Any other path, existing or
        // not, is used as the file itself.
        if (file.isDirectory()) {
            String fileName = URLUtil.guessFileName(uri, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            destination = new File(file, fileName);
        } else {
            destination = file;
        }

        // Check whether the destination file exists. If it does exist and we
        // aren't overwriting the file, return this file.
        if (destination.exists() && !overwriteExisting) {
            // The caller treats this the same as a finished download and broadcasts DOWNLOADED
            // without fetching anything.
            return destination;
        }

        WifiManager.WifiLock wifiLock = null;
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            if (wifiLock != null) {
                // Not reference-counted, so the single release in finally frees it however many
                // acquires happened.
                wifiLock.setReferenceCounted(false);
                // A failed acquire is only logged, and the download goes ahead without the lock.
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ue) {
                    ue.printStackTrace();
                }
            }

            // Broadcast that the file is being downloaded.

            final Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Request extras are copied first, so FROM_URI and TO_PATH, set afterwards, overwrite
            // any keys of the same name.
            if (parentIntent != null) {
                intent.putExtras(parentIntent.getExtras());
            }
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", uri);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", destination.getAbsolutePath());

            broadcastManager.sendBroadcast(intent);

            progressListener = new ProgressListener(uri, new Intent(parentIntent));
            if (uri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = DownloadUtils.openConnection(uri, acceptHeader, null, 30000, 60000);
            if (connection != null) {
                if (allowedMimeTypes != null && DownloadUtils.hasUnacceptableContentType(connection, allowedMimeTypes)) {
                    // FileNotFoundException is an IOException, so a rejected content type takes
                    // the error path below and the method returns null.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                DownloadUtils.downloadToFile(connection, destination, progressListener);
            }
            return destination;

        } catch (IOException ie) {
            // Only IOException is caught here. The error carries the request extras, and the
            // method falls through to return null.
            ie.printStackTrace();
            broadcastError(uri, ie.getMessage(), parentIntent);
        } finally {
            // Runs on every exit from the try, exceptions included, so the lock is never held
            // after this call.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    private void broadcastCancelled(String uri, Intent parentIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (parentIntent != null) {
            intent.putExtras(parentIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", uri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String uri, String message, Intent parentIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (parentIntent != null) {
            intent.putExtras(parentIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Also flags the listener, so later progress reports are suppressed and onProgress returns
        // true.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was acted on in onStartCommand; its queued copy is no download.
        if ("com.ixlerel.dev6373.app802892.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        cancelled = false;
        url = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
        // Kept in fields so onStartCommand can match cancel requests against the running download.
        // A missing timestamp reads as 0.
        timestamp = intent.getLongExtra("com.ixlerel.dev6373.app802892.extra.TIMESTAMP", 0);
        // A request cancelled while it was queued is reported cancelled without downloading.
        Long cancelTime = url != null ? cancelledRequests.remove(url) : null;
        if (cancelTime != null && (cancelTime == 0 || timestamp == 0 || cancelTime >= timestamp)) {
            broadcastCancelled(url, intent);
            return;
        }
        final String destination = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ACCEPT_HEADER");
        final ArrayList<String> allowedMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev6373.app802892.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the extra is absent.
        boolean overwriteExisting = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.OVERWRITE", true);
        if (url != null && destination != null) {
            // Try to download the file.
            final File saveFile = downloadFile(url, destination, acceptHeader, allowedMimeTypes, overwriteExisting, intent);
            // Checked before the result, so a cancelled download reports CANCELLED even when a
            // file was returned.
            if (cancelled) {
                broadcastCancelled(url, intent);
                return;
            }
            if (saveFile != null) {
                final Intent completedIntent = new Intent();
                completedIntent.setAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.DOWNLOADED");
                completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    completedIntent.putExtras(intent.getExtras());
                }
                completedIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", url);
                completedIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", saveFile.getAbsolutePath());
                broadcastManager.sendBroadcast(completedIntent);
            }
        } else {
            // url may be null here, and then the error carries a null FROM_URI.
            broadcastError(url, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here, before super queues the intent. onHandleIntent takes one intent
        // at a time, so it would only see the cancel after the current download ended.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev6373.app802892.FileDownloader.action.CANCEL")) {
                final String uri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
                final long ts = intent.getLongExtra("com.ixlerel.dev6373.app802892.extra.TIMESTAMP", 0);

                // A 0 on either side skips the check. Otherwise an older cancel is ignored: one
                // stamped 900 leaves a download started at 1000 running.
                boolean timestampOk = ts == 0 || timestamp == 0 || ts >= timestamp;

                // A null URI cancels whatever is running. An empty URI matches nothing.
                if (uri == null || (uri.length() > 0 && uri.equals(url) && timestampOk)) {
                    // The worker reports CANCELLED once the download has stopped, and then goes on
                    // with the queued requests.
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                } else if (uri.length() > 0) {
                    cancelledRequests.put(uri, ts);
                }
            }
        }
        // The cancel intent is still queued, so the service stops only after it; onHandleIntent
        // skips it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reports progress for one download and hands cancellation back through the return value of
     * onProgress.
     */
    final class ProgressListener implements DownloadUtils.DownloadCallback {
        boolean cancelled;

        private String fromUri;
        private Intent intent;
        private long totalBytes;

        ProgressListener(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getBufferSize() {
            // At least 2 MiB, or 5% of the total when that is larger. A 100 MiB total gives 5 MiB,
            // 10 MiB gives 2 MiB, and an unknown total of 0 gives 2 MiB.
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long downloadedBytes) {
            // No progress broadcasts once cancelled, and true is returned from then on.
            if (!cancelled) {
                final Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (this.intent != null) {
                    intent.putExtras(this.intent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PROGRESS_BYTES", downloadedBytes);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }
    }
}
