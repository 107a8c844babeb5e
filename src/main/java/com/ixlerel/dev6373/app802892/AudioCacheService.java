/*
 * Keeps an index of downloaded audio files (an AudioCacheMap) for whichever index file is current,
 * and hands the slow work to other services: FileDownloader fetches files, AudioCacheSaver and
 * AudioCacheLoader write and read index files, and AudioCacheUpdater records downloads into an
 * index that is no longer current. Callers bind to it or send start intents; download() marks an
 * item QUEUED, raises a foreground notification and starts FileDownloader, whose local broadcasts
 * come back to FileDownloaderReceiver, which updates item states and re-broadcasts them under
 * AudioCache actions. The saver and loader are given only a file name, and the map itself goes
 * into the static name registry. Comparing lastChangeTime with lastSaveTime decides when the index
 * needs saving. onCreate must run before anything broadcasts, because it sets
 * localBroadcastManager and registers all four receivers.
 */
package com.ixlerel.dev6373.app802892;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also serves as the TrackInfoLoader: each query method reads currentCache and falls back to a
 * neutral value (false, an empty string or CacheItem.empty()) when there is no current map.
 */
public class AudioCacheService extends Service implements TrackInfoLoader {

	/**
	 * Passed to every AudioCacheMap constructor in this class, so each freshly created map gets
	 * the same size argument.
	 */
	private static final int DEFAULT_CACHE_SIZE = 1024;
	private static final String SHARED_PREFS_NAME = "AudioCacheService";
	/**
	 * Key prefix for a per-name flag in SharedPreferences. The flag is set when an index file
	 * turns out to be missing or has been merged and deleted, and mergeAndDeleteCache reads it to
	 * skip that name. Nothing in this class clears it.
	 */
	private static final String PREF_NOTFOUND_PREFIX = "notfound_";

	static int getDefaultCacheSize() {
		return DEFAULT_CACHE_SIZE;
	}

	/**
	 * Static, so the name-to-map registry outlives any one service instance. It stays null until
	 * the first registerCache with a non-empty name, and getCache returns null until then.
	 */
	private static Map<String, AudioCacheMap> cacheMaps = null;

	LocalBroadcastManager localBroadcastManager;
	/**
	 * An empty string means no index file has been chosen yet. setCurrentFile treats that case as
	 * the first selection and merges the items gathered so far into the chosen file's map.
	 */
	private String currentFileName = "";

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * Name of the save in flight. startSaving drops a second request for the same name while it is
	 * set, and the saver receiver clears it on SAVED, CANCELLED or ERROR. Results for any other
	 * name are ignored.
	 */
	private String savingFileName;
	/**
	 * Name of the load in flight, used the same way by loadCache and the loader receiver.
	 */
	private String loadingFileName;
	/**
	 * When this is non-empty at the end of a save, that name is loaded. loadCache clears it when
	 * it starts that very load.
	 */
	private String pendingLoadFileName = "";

	/**
	 * Stamped by every status change and by every accepted load or merge.
	 */
	private long lastChangeTime;
	/**
	 * Set to the start time of the save, not its end. So a change made while the save runs stays
	 * pending. Example: the save starts at 100, a change lands at 150 and SAVED arrives at 200;
	 * lastSaveTime becomes 100, which is less than 150, so hasPendingChanges stays true.
	 */
	private long lastSaveTime;
	private long savingStartTime;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Number of downloads handed to FileDownloader that have not yet finished. The foreground
	 * notification is dropped when it falls back to zero.
	 */
	private int activeDownloads;
	/**
	 * URIs of downloads in progress, or null when there are none. Because it is a set, adding the
	 * same URI again (as DOWNLOADING does) changes nothing.
	 */
	private Set<String> pendingDownloads;

	private void startForegroundNotification(Notification notification) {
		// Called once per download handed to FileDownloader. The receivers lower the
		// counter on DOWNLOADED, CANCELLED or ERROR and leave the foreground only when it reaches
		// zero.
		activeDownloads++;
		// The same notification id is used by the PROGRESS handler's notify(), so progress updates
		// replace this foreground notification rather than adding new ones.
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * A null or empty name is ignored. A null map removes the entry for that name, and a non-null
	 * map replaces whatever was registered under it.
	 */
	public static void registerCache(@Nullable String fileName, @Nullable AudioCacheMap cache) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheMaps == null) {
				cacheMaps = new ConcurrentHashMap<>();
			}
			if (cacheMaps != null) {
				if (cache != null) {
					cacheMaps.put(fileName, cache);
				} else {
					cacheMaps.remove(fileName);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty name, before the registry exists, or when nothing is
	 * registered under the name.
	 */
	@Nullable
	public static AudioCacheMap getCache(@Nullable String fileName) {
		AudioCacheMap cache = null;
		if (fileName != null && fileName.length() > 0) {
			if (cacheMaps != null) {
				cache = cacheMaps.get(fileName);
			}
		}
		return cache;
	}

	/**
	 * Records the not-found flag for the name. apply() writes asynchronously, but later reads
	 * through the same SharedPreferences see the new value at once.
	 */
	private static void markFileNotFound(@NonNull Context context, @Nullable String fileName) {
		if (fileName != null && fileName.length() > 0) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putBoolean(PREF_NOTFOUND_PREFIX + fileName, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * The map is registered under the name before the saver starts, because the saver's intent
	 * carries only the name. A repeat request for the name already being saved is dropped, which
	 * also keeps savingStartTime at the first request's time. Starting with startForegroundService
	 * obliges the saver, on Android O and later, to call startForeground promptly.
	 */
	private void startSaving(@Nullable String fileName, @Nullable AudioCacheMap cache) {
		if (fileName != null && fileName.length() > 0 && cache != null) {
			if (!fileName.equals(savingFileName)) {
				Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
				registerCache(fileName, cache);
				serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FILENAME", fileName);
				savingFileName = fileName;
				savingStartTime = System.currentTimeMillis();
				ContextCompat.startForegroundService(this, serviceIntent);
			}
		}
	}

	/**
	 * With no map registered for the name, a fresh map is created, optionally seeded with the
	 * previous map's items, registered and then filled asynchronously by loadCache. The loader's
	 * LOADED broadcast calls back here with mergeCurrent true. If a different map is registered
	 * under the name by then, the current map's items are merged into it and it becomes current.
	 */
	private void switchToFile(@Nullable String fileName, boolean mergeCurrent) {
		AudioCacheMap cache = getCache(fileName);
		if (cache == null) {
			AudioCacheMap previous = currentCache;
			currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
			if (mergeCurrent && previous != null) {
				currentCache.mergeFrom(previous);
			}
			currentCache.statusListener = cacheStatusListener;
			registerCache(fileName, currentCache);
			loadCache(fileName);
		} else {
			// The listeners are reattached so that status changes and deletions from this map
			// reach this service, even if the map was built or registered elsewhere.
			cache.deleteListener = deleteListener;
			cache.statusListener = cacheStatusListener;
			if (mergeCurrent && currentCache != null && cache != currentCache) {
				cache.mergeFrom(currentCache);
			}
			currentCache = cache;
		}
		// Set on both branches, so a later setCurrentFile with the same name returns early.
		currentFileName = fileName;
	}

	/**
	 * Runs when the loader reports a MERGE_AND_DELETE load. It succeeds only for a registered name
	 * other than the current one. In that case the current items are merged into the loaded map,
	 * which then becomes the current map under the current name. The source file is then deleted
	 * from the app files directory, flagged not-found and dropped from the registry. Returns true
	 * only on that path, and the caller then stamps a change so the merged result is saved.
	 */
	private boolean mergeCacheFile(@Nullable String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (!fileName.equals(currentFileName)) {
				AudioCacheMap last = getCache(fileName);
				if (last != null) {
					if (last != null) {
						last.deleteListener = deleteListener;
						last.statusListener = cacheStatusListener;
						if (last != currentCache) {
							if (currentCache != null) {
								last.mergeFrom(currentCache);
							}
						}
						currentCache = last;
						// Re-registering under currentFileName keeps the registry pointing at the
						// map that is now current, because a later save looks it up by that name.
						registerCache(currentFileName, currentCache);
					}
					File file = getFileStreamPath(fileName);
					String path = file.getAbsolutePath();
					if (file.exists()) {
						new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
							@Override
							public void onResult(boolean result) {
								// do nothing
							}
						}).execute(path);
					}
					// Flagging the name after deleting its file makes any later
					// mergeAndDeleteCache for it a no-op.
					markFileNotFound(this, fileName);
					if (fileName != null && fileName.length() > 0) {
						if (cacheMaps != null) {
							cacheMaps.remove(fileName);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	private void saveCache(@Nullable String fileName) {
		startSaving(fileName, currentCache);
	}

	/**
	 * Saves only when a status change is newer than the last save start. Both stamps start at
	 * zero, so nothing is saved before the first change.
	 */
	private void saveCacheIfChanged() {
		if (hasPendingChanges()) {
			System.currentTimeMillis();
			saveCache(currentFileName);
		}
	}

	/**
	 * Tells listeners that a requested download needed no fetch, giving the existing file's path.
	 */
	private void broadcastAlreadyInCache(@Nullable String fileName, @Nullable String path) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fileName);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(intent);
	}

	private boolean hasPendingChanges() {
		return lastChangeTime > lastSaveTime;
	}

	/**
	 * Built once and shared by all downloads. PROGRESS mutates its text and progress, which is why
	 * download() resets the content text before building. The "audio_cache" channel it names is
	 * created in onCreate on Android O and later.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder =
					new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
							.setContentTitle(getString(R.string.status_downloading))
							.setCategory(Notification.CATEGORY_SERVICE)
							.setSmallIcon(android.R.drawable.stat_sys_download)
							.setTicker("")
							.setOnlyAlertOnce(true)
							.setOngoing(true)
							.setShowWhen(false);
		}
		return notificationBuilder;
	}

	private void addPendingDownload(@Nullable String fileName) {
		if (pendingDownloads == null) {
			pendingDownloads = new ArraySet<>();
		}
		pendingDownloads.add(fileName);
	}

	/**
	 * A download that ended without a file leaves the pending set; the last one to end saves the
	 * index and leaves the foreground.
	 */
	private void endPendingDownload(@NonNull String fromUri) {
		if (pendingDownloads != null) {
			pendingDownloads.remove(fromUri);
			if (pendingDownloads.isEmpty()) {
				pendingDownloads = null;
			}
		}
		// The clamp at zero keeps an extra end event (for example a CANCELLED for the current
		// index after the count already reached zero) from leaving a negative count. A negative
		// count would delay stopForeground for a later download.
		activeDownloads--;
		if (activeDownloads <= 0) {
			activeDownloads = 0;
			saveCacheIfChanged();
			stopForeground(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Hands each binding client a ServiceBinder built over this service instance.
		return new ServiceBinder<>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, because every receiver registration below and every broadcast method uses it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O on. The channel is low importance,
		// hidden on the lock screen, and has no badge, lights or vibration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					"audio_cache",
					getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// The field initializer already creates a map, so this branch only replaces it when it is
		// null or the shared EMPTY instance. The status listener is attached here because the
		// initializer runs before cacheStatusListener is assigned.
		if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
			currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
		}
		currentCache.statusListener = cacheStatusListener;

		// Each receiver is created and registered only once per instance, guarded by its null
		// field. onDestroy unregisters each one and nulls the field.
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
				// A new save or load must not be mistaken for a duplicate of one from an earlier
				// instance, so the in-flight names start empty.
				savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
				loadingFileName = "";
			}
		}

		if (updaterReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.SAVED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the action. START and SET_ITEM do nothing beyond starting the service. For
		// SAVE_CACHE and LOAD_CACHE, a missing or empty FILENAME falls back to currentFileName.
		// DOWNLOAD and DELETE forward their extras to download() and deleteCache().
		String action = intent.getAction();
		if (action.equals("com.ixlerel.dev6373.app802892.AudioCache.action.START")) {
			// nothing to do here
		} else if (action.equals("com.ixlerel.dev6373.app802892.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				if (currentFileName != null && currentFileName.length() > 0) {
					fileName = currentFileName;
				}
			}
			// With ONLY_IF_CHANGED set, the save happens only when hasPendingChanges() is true.
			// Without it, the save always happens, unless a save of that name is already running.
			boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.ONLY_IF_CHANGED", false);
			if (!onlyIfChanged || hasPendingChanges()) {
				saveCache(fileName);
			}
		} else if (action.equals("com.ixlerel.dev6373.app802892.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				if (currentFileName != null && currentFileName.length() > 0) {
					fileName = currentFileName;
				}
			}
			loadCache(fileName);
		} else if (action.equals("com.ixlerel.dev6373.app802892.AudioCache.action.SET_ITEM")) {
			// nothing to do here
		} else if (action.equals("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT");
			download(fromUri, overwrite, autoplay, autoplayIntent);
		} else if (action.equals("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
			deleteCache(fromUri);
		}
		// The system will not recreate the service after killing it unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the platform call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// All receivers are unregistered before saveCacheIfChanged. So the save started here
		// reports its result to no receiver of this instance, and lastSaveTime is not updated.
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		saveCacheIfChanged();
		// The map can stay in the static registry after this instance is gone, so its listeners
		// are cleared to stop callbacks into a destroyed service.
		if (currentCache != null) {
			currentCache.statusListener = null;
			currentCache.deleteListener = null;
		}
		currentCache = null;
		super.onDestroy();
	}

	/**
	 * Starts AudioCacheLoader for the name unless a load of that same name is already running.
	 * loadingFileName is cleared again when the loader reports a non-merge LOADED, or CANCELLED,
	 * FILE_NOT_FOUND or ERROR for this name.
	 */
	final void loadCache(@Nullable String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (!fileName.equals(loadingFileName)) {
				Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
				serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FILENAME", fileName);
				loadingFileName = fileName;
				startService(serviceIntent);
				if (fileName.equals(pendingLoadFileName)) {
					pendingLoadFileName = "";
				}
			}
		}
	}

	/**
	 * The item setters below do nothing when currentCache is null, as it is after onDestroy.
	 */
	public final void setItemSize(@Nullable String fileName, int bytes) {
		if (currentCache != null) {
			currentCache.setSize(fileName, bytes);
		}
	}

	public final void setItemStateAndSize(@Nullable String fileName, int bytes, CacheItem.CacheState cacheState) {
		if (currentCache != null) {
			currentCache.setSizeAndState(fileName, bytes, cacheState);
		}
	}

	public final void setItemState(@Nullable String fileName, CacheItem.CacheState cacheState) {
		if (currentCache != null) {
			currentCache.setState(fileName, cacheState);
		}
	}

	/**
	 * The name must not be null. Three cases: the same name does nothing. The first choice (no
	 * current name) switches with merge, so items recorded before any file was chosen are kept.
	 * Otherwise the old map is registered and saved under its old name, then the switch happens
	 * without merge. Example: the current name is "a", and setCurrentFile("b") saves "a" and then
	 * loads "b" into a fresh map.
	 */
	public final void setCurrentFile(String fileName) {
		if (fileName.length() > 0) {
			if (currentCache != null) {
				if (fileName.equals(currentFileName)) {
					return;
				}
				if (currentFileName == null || currentFileName.length() <= 0) {
					switchToFile(fileName, true);
					return;
				}
				registerCache(currentFileName, currentCache);
				saveCache(currentFileName);
			}
			switchToFile(fileName, false);
		}
	}

	/**
	 * Asks the loader to read another index file with MERGE_AND_DELETE set. The LOADED reply then
	 * goes through mergeCacheFile. The request is skipped for the current name and for names
	 * already flagged not-found.
	 */
	public final void mergeAndDeleteCache(String fileName) {
		if (fileName.length() > 0) {
			boolean missing = false;
			if (fileName.length() > 0) {
				SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
				if (prefs != null) {
					missing = prefs.getBoolean(PREF_NOTFOUND_PREFIX + fileName, false);
				}
			}
			if (!missing && !fileName.equals(currentFileName)) {
				Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
				serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FILENAME", fileName);
				serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.MERGE_AND_DELETE", true);
				startService(serviceIntent);
			}
		}
	}

	public final void setItemFlag(@Nullable String fileName, boolean stopOnFail) {
		if (currentCache != null) {
			currentCache.setFlag(fileName, stopOnFail);
		}
	}

	/**
	 * The TrackInfoLoader queries below read only currentCache, so items held in other registered
	 * maps are not visible here.
	 */
	@Override
	public final boolean hasItem(@Nullable String fileName) {
		if (currentCache != null) {
			return currentCache.containsItem(fileName);
		}
		return false;
	}

	@Override
	public final CacheItem getCacheItem(@Nullable String fileName) {
		if (currentCache != null) {
			return currentCache.getItem(fileName);
		}
		return CacheItem.empty();
	}

	@Override
	public final boolean hasCachedFile(@Nullable String fileName) {
		if (currentCache != null) {
			return currentCache.hasFile(fileName);
		}
		return false;
	}

	@Override
	public final String getCachedFilePath(@Nullable String fileName) {
		if (currentCache != null) {
			return currentCache.getFilePath(fileName);
		}
		return "";
	}

	@Override
	public final String getCachedFileName(@Nullable String fileName) {
		if (currentCache != null) {
			return currentCache.getFileName(fileName);
		}
		return "";
	}

	public final String getCachePath() {
		if (currentCache != null) {
			return currentCache.getCacheDirectory();
		}
		return "";
	}

	/**
	 * Extra listener that cacheStatusListener forwards status changes to when it is non-null.
	 */
	private TrackInfoLoader.StatusListener statusListener;

	/**
	 * True only for a non-null URI that is in the pending set. An empty or null set means nothing
	 * is pending.
	 */
	final boolean isPendingDownload(@Nullable String fileName) {
		return pendingDownloads != null && fileName != null && pendingDownloads.contains(fileName);
	}

	/**
	 * Returns true when the URI is already downloading, is already cached with its file still on
	 * disk, or when a download was started. Returns false with no current map, an empty URI, or
	 * when CacheSettings disallows caching. The file check matters because the index can keep a
	 * path whose file has since been removed; such an entry is then downloaded again.
	 */
	public final boolean download(@Nullable String fromUri, boolean overwrite, boolean autoplay, @Nullable PendingIntent autoplayIntent) {
		if (isPendingDownload(fromUri)) {
			return true;
		}
		if (currentCache != null) {
			if (fromUri != null && fromUri.length() > 0) {
				if (!overwrite && currentCache.hasFile(fromUri)) {
					String cachedPath = currentCache.getFilePath(fromUri);
					if (new File(cachedPath).exists()) {
						currentCache.setState(fromUri, CacheItem.CacheState.READY);
						broadcastAlreadyInCache(fromUri, cachedPath);
						return true;
					}
				}
				if (CacheSettings.isCacheAllowed()) {
					// The item is marked QUEUED and given its target path before FileDownloader
					// starts, so the first DOWNLOADING or DOWNLOADED broadcast finds the item in
					// the current map.
					currentCache.setState(fromUri, CacheItem.CacheState.QUEUED);
					new File(currentCache.getCacheDirectory()).mkdirs();
					String filePath = currentCache.createFilePath(fromUri);
					currentCache.setFilePath(fromUri, filePath);
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fromUri);
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", currentCache.getFilePath(fromUri));
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", autoplay);
					// Tags the download with the index name it was started under. The receiver
					// compares this tag with currentFileName to tell whether the result belongs to
					// the current index or must go to AudioCacheUpdater.
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUDIO_CACHE_FILENAME", currentFileName);
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.TIMESTAMP", System.currentTimeMillis());
					if (autoplayIntent != null) {
						intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", autoplayIntent);
					}
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.OVERWRITE", false);
					ArrayList<String> unacceptableTypes = new ArrayList<>();
					unacceptableTypes.add("text/html");
					intent.putStringArrayListExtra("com.ixlerel.dev6373.app802892.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
					NotificationCompat.Builder builder = getNotificationBuilder();
					builder.setContentText("");
					Notification notification = builder.build();
					// The notification and the counter increment come before startService, so the
					// counter is already up by the time any end broadcast can lower it.
					startForegroundNotification(notification);
					startService(intent);
					addPendingDownload(fromUri);
					return true;
				}
			}
		}
		return false;
	}

	public final boolean requestDownload(@Nullable String fromUri) {
		return download(fromUri, false, false, null);
	}

	/**
	 * Only items in QUEUED or DOWNLOADING state are cancelled. The outcome comes back as a
	 * FileDownloader CANCELLED broadcast, which resets the state and ends the pending download.
	 */
	public final void cancelDownload(@Nullable String fromUri) {
		if (currentCache != null) {
			if (fromUri != null && fromUri.length() > 0) {
				CacheItem.CacheState state = currentCache.getState(fromUri);
				if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
					Intent intent = new Intent("com.ixlerel.dev6373.app802892.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fromUri);
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.TIMESTAMP", System.currentTimeMillis());
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUDIO_CACHE_FILENAME", currentFileName);
					startService(intent);
				}
			}
		}
	}

	/**
	 * Returns true whenever the current map says the URI has a cached file, even when the stored
	 * path is empty or the deletion is still running. Success or failure is reported later by
	 * DELETED or ERROR broadcasts. A file already missing from disk just resets the item to READY
	 * with its flag cleared.
	 */
	public final boolean deleteCache(@Nullable final String fromUri) {
		if (currentCache != null) {
			if (fromUri != null && fromUri.length() > 0) {
				if (CacheSettings.isCacheAllowed()) {
					if (hasCachedFile(fromUri)) {
						final String filePath = getCachedFilePath(fromUri);
						if (filePath != null && filePath.length() > 0) {
							if (new File(filePath).exists()) {
								new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
									@Override
									public void onResult(boolean result) {
										if (result) {
											currentCache.setFlag(fromUri, false);
											currentCache.setState(fromUri, CacheItem.CacheState.READY);
											broadcastDeleted(fromUri, filePath);
										} else {
											broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, filePath));
										}
									}
								}).execute(filePath);
							} else {
								currentCache.setFlag(fromUri, false);
								currentCache.setState(fromUri, CacheItem.CacheState.READY);
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Receives the outcome of deletions that AudioCacheMap performs itself and turns each one into
	 * a DELETED or ERROR broadcast.
	 */
	private class AudioCacheMapDeleteListener implements AudioCacheMap.DeleteListener {
		@Override
		public void onDeleted(@Nullable String fromUri, @Nullable String filePath, boolean result) {
			if (result) {
				broadcastDeleted(fromUri, filePath);
			} else {
				broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, filePath));
			}
		}
	}

	/**
	 * Field initializers run in textual order, so deleteListener must be declared before
	 * currentCache to be non-null when passed to its constructor.
	 */
	private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMapDeleteListener();
	private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
	/**
	 * Every status change in the current map goes through here. It stamps lastChangeTime, which
	 * makes hasPendingChanges true, broadcasts the change, and forwards it to statusListener if
	 * one is set.
	 */
	private TrackInfoLoader.StatusListener cacheStatusListener = new TrackInfoLoader.StatusListener() {
		@Override
		public void onStatusChanged(@Nullable String fileName, CacheItem.CacheState cacheState) {
			lastChangeTime = System.currentTimeMillis();
			broadcastStatusChange(fileName, cacheState);
			if (statusListener != null) {
				statusListener.onStatusChanged(fileName, cacheState);
			}
		}
	};

	/**
	 * The state is sent as the enum constant's name string, together with the item's key under
	 * FILE.
	 */
	void broadcastStatusChange(@Nullable String fileName, CacheItem.CacheState cacheState) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.STATUS", cacheState.name());
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FILE", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Public AudioCache events mirror the downloader, loader and saver results, so listeners need
	 * only these actions.
	 */
	final void broadcastDownloaded(@Nullable String fromUri, @Nullable String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(@Nullable String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastCancelled(@Nullable String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	void broadcastSaved(@Nullable String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Same ERROR action as broadcastErrorMessage, but with an empty FILE and no ERROR_MESSAGE
	 * extra.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastErrorMessage(@Nullable String fromUri, @Nullable String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(@Nullable String fromUri, @Nullable String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * current is true when the download was tagged with the active index name. Otherwise an event
	 * still updates the current map if that map happens to contain the URI. The five action checks
	 * are independent ifs, but each intent matches at most one of them.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String fileName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.AUDIO_CACHE_FILENAME");
			boolean current = (fileName != null && fileName.equals(currentFileName));
			if ("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					// DOWNLOADING marks the item and re-adds it to the pending set. This matters
					// for downloads whose pending entry was never recorded by this instance; since
					// the set ignores duplicates, it does no harm otherwise.
					if (current || currentCache.containsItem(fromUri)) {
						String toPath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH");
						currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
						addPendingDownload(fromUri);
						Intent downloadingIntent = new Intent();
						downloadingIntent.setAction("com.ixlerel.dev6373.app802892.AudioCache.broadcast.DOWNLOADING");
						downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
						downloadingIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", fromUri);
						downloadingIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH", toPath);
						localBroadcastManager.sendBroadcast(downloadingIntent);
					}
				}
			}

			if ("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (current || currentCache.containsItem(fromUri)) {
						String toPath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH");
						currentCache.setFlag(fromUri, true);
						currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
						if (autoplay) {
							PendingIntent playIntent = intent.getParcelableExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT");
							if (playIntent != null) {
								try {
									playIntent.send();
								} catch (PendingIntent.CanceledException ignored) {
								}
							}
						}
						// Computed before the URI is removed from the pending set, because after
						// removal isPendingDownload would return false and the counter would never
						// drop.
						boolean updateDownloads = (current || isPendingDownload(fromUri));
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						broadcastDownloaded(fromUri, toPath);
						if (updateDownloads) {
							activeDownloads--;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveCacheIfChanged();
								stopForeground(true);
							}
						}
					}
					if (!current) {
						// the download belongs to another cache file, so let the updater record it there
						String toPath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH");
						// All three values must be non-empty for the updater to be able to record
						// the download under its own index. Otherwise nothing is forwarded.
						if (fileName != null && !fileName.isEmpty() && fromUri != null && !fromUri.isEmpty()
								&& toPath != null && !toPath.isEmpty()) {
							Intent updaterIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
							if (intent != null) {
								// Copying the original extras carries AUTOPLAY and AUTOPLAY_INTENT
								// along, next to the explicit name, key and path set below.
								updaterIntent.putExtras(intent.getExtras());
							}
							updaterIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUDIO_CACHE_FILENAME", fileName);
							updaterIntent.putExtra("com.ixlerel.dev6373.app802892.extra.KEY", fromUri);
							updaterIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PATH", toPath);
							ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
						}
					}
				}
			}

			if ("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (current || currentCache.containsItem(fromUri)) {
						long progress = intent.getLongExtra("com.ixlerel.dev6373.app802892.extra.PROGRESS_BYTES", 0);
						long length = intent.getLongExtra("com.ixlerel.dev6373.app802892.extra.TOTAL_BYTES", 0);
						String displayName = "";
						String toPath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.TO_PATH");
						if (toPath != null) {
							displayName = toPath;
							// The notification shows only the last path segment, for example
							// "/files/cache/abc.mp3" becomes "abc.mp3". A backslash is tried only
							// when there is no forward slash, and a path with neither is shown
							// whole.
							int slash = displayName.lastIndexOf('/');
							if (slash < 0) {
								slash = displayName.lastIndexOf('\\');
							}
							if (slash >= 0) {
								displayName = displayName.substring(slash + 1);
							}
						}
						NotificationCompat.Builder builder = getNotificationBuilder();
						builder.setContentText(displayName);
						// The byte counts are cast to int for the notification's progress bar.
						builder.setProgress((int) length, (int) progress, false);
						Notification notification = builder.build();
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}

			if ("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (current || currentCache.containsItem(fromUri)) {
						currentCache.setState(fromUri, CacheItem.CacheState.CANCELLED);
					}
					// The pending download ends for the current index, or when the URI is still
					// pending, even if the item itself is no longer in the current map.
					if (current || isPendingDownload(fromUri)) {
						endPendingDownload(fromUri);
					}
				}
			}

			if ("com.ixlerel.dev6373.app802892.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (current || currentCache.containsItem(fromUri)) {
						currentCache.setState(fromUri, CacheItem.CacheState.ERROR);
						String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
						// A non-empty downloader message is passed on. Otherwise a bare ERROR is
						// sent.
						if (errorMessage != null && errorMessage.length() > 0) {
							broadcastErrorMessage(fromUri, errorMessage);
						} else {
							broadcastError();
						}
					}
					if (current || isPendingDownload(fromUri)) {
						endPendingDownload(fromUri);
					}
				}
			}
		}
	}

	/**
	 * Handles only results for the name in savingFileName, so a late result from an earlier save
	 * of another name is ignored. Each outcome clears the in-flight name and then starts any load
	 * that was waiting for the save.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				if (filePath != null && filePath.equals(savingFileName)) {
					// Uses the save's start time rather than now, so changes made during the save
					// stay pending; see the lastSaveTime field.
					lastSaveTime = savingStartTime;
					broadcastSaved(filePath);
					savingFileName = "";
					if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
						loadCache(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
			if ("com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				if (filePath != null && filePath.equals(savingFileName)) {
					broadcastCancelled(filePath);
					savingFileName = "";
					if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
						loadCache(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
			if ("com.ixlerel.dev6373.app802892.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				if (filePath != null && filePath.equals(savingFileName)) {
					broadcastError();
					savingFileName = "";
					if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
						loadCache(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
		}
	}

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A MERGE_AND_DELETE load goes through mergeCacheFile, and a change is stamped only
			// when the merge happened, so the merged index gets saved. A plain load is accepted
			// only if its name is still current. A load for a file the user has already switched
			// away from is dropped without touching loadingFileName.
			if ("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				if (filePath != null && filePath.length() > 0) {
					boolean deleteAndMerge = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.MERGE_AND_DELETE", false);
					if (deleteAndMerge) {
						if (mergeCacheFile(filePath)) {
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(filePath);
						}
					} else {
						if (filePath.equals(currentFileName)) {
							switchToFile(filePath, true);
							if (filePath.equals(pendingLoadFileName)) {
								pendingLoadFileName = "";
							}
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(filePath);
							loadingFileName = "";
						}
					}
				}
			}
			if ("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				if (filePath != null && filePath.equals(loadingFileName)) {
					broadcastCancelled(filePath);
					loadingFileName = "";
				}
			}
			if ("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				boolean deleteAndMerge = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.MERGE_AND_DELETE", false);
				// For a merge request a missing file is only flagged, so mergeAndDeleteCache stops
				// asking for it. No error is broadcast for it.
				if (deleteAndMerge) {
					markFileNotFound(AudioCacheService.this, filePath);
				} else {
					if (filePath != null && filePath.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			}
			if ("com.ixlerel.dev6373.app802892.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filePath = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.FILENAME");
				boolean deleteAndMerge = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.MERGE_AND_DELETE", false);
				// Loader errors on merge requests are ignored, so a failed merge broadcasts
				// nothing and leaves the current index unchanged.
				if (!deleteAndMerge) {
					if (filePath != null && filePath.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Receives the results of AudioCacheUpdater, which records downloads into an index that was
	 * not current when they finished.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A SAVED result fires autoplay if the intent asks for it. If the URI is still
			// pending, the download is finished here: removed from the set, broadcast, and the
			// counter lowered. Otherwise the DOWNLOADED handler already lowered the counter, so
			// this only re-broadcasts DOWNLOADED.
			if ("com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String uri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.KEY");
				if (uri != null && uri.length() > 0) {
					String path = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.PATH");
					boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
					if (autoplay) {
						PendingIntent playIntent = intent.getParcelableExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT");
						if (playIntent != null) {
							try {
								playIntent.send();
							} catch (PendingIntent.CanceledException ignored) { }
						}
					}
					if (isPendingDownload(uri)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						broadcastDownloaded(uri, path);
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					} else {
						broadcastDownloaded(uri, path);
					}
				}
			}
			// Updater CANCELLED and ERROR only end downloads still in the pending set, so a URI
			// the DOWNLOADED handler already finished is not counted twice.
			if ("com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.KEY");
				if (uri != null && uri.length() > 0) {
					if (isPendingDownload(uri)) {
						endPendingDownload(uri);
					}
				}
			}
			if ("com.ixlerel.dev6373.app802892.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.KEY");
				if (uri != null && uri.length() > 0) {
					if (isPendingDownload(uri)) {
						endPendingDownload(uri);
					}
				}
			}
		}
	}
}
