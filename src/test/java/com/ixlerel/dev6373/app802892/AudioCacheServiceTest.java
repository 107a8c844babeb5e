/*
 * Drives AudioCacheService end to end under Robolectric against a loopback HTTP server that
 * answers every path with the same bytes. Paths ending in .html are labelled text/html, and /slow
 * paths pause halfway until the gate opens. pump hands on the services the code starts, and await
 * alternates pump, main-looper idling and a condition check. Every cache broadcast is collected
 * into broadcasts, which the broadcast and statusCount helpers search. setUp registers null for
 * each index name, as the restart test does to mimic a fresh process. tearDown opens the gate
 * before destroying services, so no server thread is left waiting.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The cache jobs, run through AudioCacheService as the screen uses it, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String PREFIX = "com.ixlerel.dev6373.app802892.";
    /**
     * Every response body; the server sends the first 8 bytes, then the rest.
     */
    private static final byte[] AUDIO = "ID3 not really audio, but bytes to cache".getBytes();
    /**
     * Each index name a test uses must be listed here so setUp clears it.
     */
    private static final String[] INDEX_FILES = {"audio_cache.dat", "other_cache.dat", "first.dat", "second.dat"};

    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Holds /slow responses after their first 8 bytes until a test or tearDown counts it down.
     * streaming tells a test that a slow body is half sent.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final CountDownLatch streaming = new CountDownLatch(1);
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Collects every matching local broadcast in arrival order. Delivery happens only while the
     * main looper is idled.
     */
    private final BroadcastReceiver collector = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * running holds the single instance of each service class started through pump. caches holds
     * the AudioCacheService instances the tests create directly.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<ServiceController<AudioCacheService>> caches = new ArrayList<>();
    /**
     * The last start id given to each class, compared by awaitDownloaderIdle with the id of its
     * last stopSelf.
     */
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    /**
     * Shared across all classes, so every onStartCommand gets a new, larger id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : INDEX_FILES) {
            AudioCacheService.registerCache(name, null);
        }
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean html = path.endsWith(".html");
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            // The full length is declared even for slow paths, so a blocked response reads as an
            // unfinished body, not an early end.
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(AUDIO, 0, 8);
                body.flush();
                if (path.startsWith("/slow")) {
                    streaming.countDown();
                    // The 10 second bound releases the thread even if a test never opens the gate.
                    // Because the latch counts 1, later slow requests pass once it is open.
                    gate.await(10, TimeUnit.SECONDS);
                }
                body.write(AUDIO, 8, AUDIO.length - 8);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A pool of threads keeps a blocked slow response from holding up the other requests, such
        // as kept.mp3 queued behind it.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"ALREADY_IN_CACHE", "STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED",
                "DELETED", "LOADED", "CANCELLED", "SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + action);
        }
        // A filter without DEFAULT would not match broadcasts carrying that category, because each
        // category of an intent must be in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(collector, filter);
    }

    @After
    public void tearDown() {
        gate.countDown();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(collector);
        for (ServiceController<AudioCacheService> cache : caches) {
            cache.destroy();
        }
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        server.stop(0);
    }

    private AudioCacheService createCache() {
        // Created but not started; tests call onStartCommand or the service's methods directly.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        caches.add(controller);
        return controller.get();
    }

    /**
     * Robolectric records the services the code starts but runs none of them. This does the
     * system's part: each recorded intent goes to the one running instance of its service class
     * (created on first use) through onStartCommand. The IntentServices then work on their own
     * worker threads, and their local broadcasts are delivered when the main looper idles.
     */
    private void pump() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The class comes from the intent's component, so only services started with an
            // explicit component can be run here.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = running.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type.asSubclass(Service.class)).create();
                running.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            lastStartIds.put(type, startId);
        }
    }

    /**
     * Waits until the downloader has handled every intent it was given.
     */
    private void awaitDownloaderIdle() throws Exception {
        // IntentService stops itself with the id of each intent it finishes, so equal ids mean the
        // last intent handed on has been handled.
        await("downloader idle", () -> shadowOf(running.get(FileDownloader.class).get()).getStopSelfId()
                == lastStartIds.get(FileDownloader.class));
    }

    private void assertNoFileLeft(String path) {
        File file = new File(path);
        // Matches every file whose name begins with the cached file's name, so a partial file with
        // an added suffix also fails the check.
        File[] left = file.getParentFile().listFiles((dir, name) -> name.startsWith(file.getName()));
        assertEquals(0, left == null ? 0 : left.length);
    }

    /**
     * Runs the services and the main looper until done holds, for at most about ten seconds.
     */
    private void await(String what, BooleanSupplier done) throws Exception {
        // Pumping first lets newly started services begin. Idling then delivers their broadcasts
        // before the condition is read, and the sleep gives the worker and server threads real
        // time.
        for (int i = 0; i < 1000; i++) {
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    private Intent broadcast(String action, String key, String value) {
        for (Intent intent : broadcasts) {
            // Matches the action and one string extra; a null key matches any broadcast with that
            // action.
            if ((PREFIX + "AudioCache.broadcast." + action).equals(intent.getAction())
                    && (key == null || value.equals(intent.getStringExtra(PREFIX + "extra." + key)))) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Counts STATUS_CHANGE broadcasts for one uri and state, to check a state is reported only
     * once.
     */
    private int statusCount(String uri, CacheItem.CacheState state) {
        int count = 0;
        for (Intent intent : broadcasts) {
            if ((PREFIX + "AudioCache.broadcast.STATUS_CHANGE").equals(intent.getAction())
                    && uri.equals(intent.getStringExtra(PREFIX + "extra.FILE"))
                    && state.name().equals(intent.getStringExtra(PREFIX + "extra.STATUS"))) {
                count++;
            }
        }
        return count;
    }

    private void awaitDownloaded(String uri) throws Exception {
        await("DOWNLOADED " + uri, () -> broadcast("DOWNLOADED", "FROM_URI", uri) != null);
    }

    private void awaitState(AudioCacheService cache, String uri, CacheItem.CacheState state) throws Exception {
        await(uri + " " + state, () -> cache.getCacheItem(uri).state == state);
    }

    @Test
    public void downloadIntentCachesTheFileAndSendsTheAutoplayIntent() throws Exception {
        AudioCacheService cache = createCache();
        String uri = base + "track1.mp3";
        PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), 0);
        Intent download = new Intent(PREFIX + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
        download.putExtra(PREFIX + "extra.FROM_URI", uri);
        download.putExtra(PREFIX + "extra.AUTOPLAY", true);
        download.putExtra(PREFIX + "extra.AUTOPLAY_INTENT", play);
        // Started directly with id 1 instead of through pump, as the system would deliver it.
        cache.onStartCommand(download, 0, 1);

        awaitDownloaded(uri);
        CacheItem item = cache.getCacheItem(uri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.flagged);
        String path = cache.getCachedFilePath(uri);
        assertEquals(path, broadcast("DOWNLOADED", "FROM_URI", uri).getStringExtra(PREFIX + "extra.TO_PATH"));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(path.startsWith(cache.getCachePath()));
        boolean played = false;
        // The autoplay PendingIntent is an ordinary broadcast, so it is looked for among
        // Robolectric's recorded broadcasts, not the local ones.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            played |= "test.PLAY".equals(sent.getAction());
        }
        assertTrue("autoplay intent sent", played);
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void boundDownloadTwiceAnswersAlreadyInCache() throws Exception {
        AudioCacheService created = createCache();
        @SuppressWarnings("unchecked")
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) created.onBind(new Intent(app, AudioCacheService.class));
        AudioCacheService cache = binder.service.get();
        String uri = base + "track2.mp3";
        assertTrue(cache.download(uri, false, false, null));
        awaitDownloaded(uri);
        assertTrue(cache.hasCachedFile(uri));

        // The second request for a cached uri is answered with ALREADY_IN_CACHE and the same path,
        // and the entry moves to READY.
        assertTrue(cache.requestDownload(uri));
        await("ALREADY_IN_CACHE", () -> broadcast("ALREADY_IN_CACHE", "FROM_URI", uri) != null);
        assertEquals(cache.getCachedFilePath(uri), broadcast("ALREADY_IN_CACHE", "FROM_URI", uri).getStringExtra(PREFIX + "extra.TO_PATH"));
        assertEquals(CacheItem.CacheState.READY, cache.getCacheItem(uri).state);
        // nothing is downloading, so the service is not left in the foreground
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void htmlAnswerEndsInError() throws Exception {
        AudioCacheService cache = createCache();
        // The server labels .html answers text/html. The download must end in ERROR and leave no
        // file at the planned path.
        String uri = base + "page.html";
        cache.requestDownload(uri);
        awaitState(cache, uri, CacheItem.CacheState.ERROR);
        assertTrue(broadcast("ERROR", null, null) != null);
        assertFalse(cache.hasCachedFile(uri));
        assertFalse(new File(cache.getCachedFilePath(uri)).exists());
    }

    @Test
    public void cancellingARunningDownloadLeavesNoFile() throws Exception {
        AudioCacheService cache = createCache();
        String uri = base + "slow.mp3";
        cache.requestDownload(uri);
        // Waiting for both DOWNLOADING and the first 8 bytes puts the cancel in the middle of the
        // body.
        awaitState(cache, uri, CacheItem.CacheState.DOWNLOADING);
        await("streaming", () -> streaming.getCount() == 0);
        String path = cache.getCachedFilePath(uri);
        cache.cancelDownload(uri);
        // The cancel reaches the downloader before the rest of the body is let through.
        pump();
        gate.countDown();
        awaitState(cache, uri, CacheItem.CacheState.CANCELLED);
        // Waiting for the downloader to go idle keeps the file checks from racing its cleanup.
        awaitDownloaderIdle();
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(uri).state);
        assertNoFileLeft(path);
        assertFalse(cache.hasCachedFile(uri));
    }

    @Test
    public void cancelStopsTheRunningAndAQueuedDownloadAndSparesTheRest() throws Exception {
        AudioCacheService cache = createCache();
        String slow = base + "slow2.mp3";
        String kept = base + "kept.mp3";
        String dropped = base + "dropped.mp3";
        cache.requestDownload(slow);
        cache.requestDownload(kept);
        // slow2 runs first while kept and dropped wait behind it. Only slow2 and dropped are
        // cancelled below.
        cache.requestDownload(dropped);
        awaitState(cache, slow, CacheItem.CacheState.DOWNLOADING);
        await("streaming", () -> streaming.getCount() == 0);
        cache.cancelDownload(slow);
        cache.cancelDownload(dropped);
        // The foreground is kept while any download remains.
        assertFalse("still downloading", shadowOf(cache).isForegroundStopped());
        // Both cancels reach the downloader before the rest of the slow body is let through.
        pump();
        gate.countDown();

        awaitDownloaded(kept);
        awaitState(cache, dropped, CacheItem.CacheState.CANCELLED);
        awaitDownloaderIdle();
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(slow).state);
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(dropped).state);
        // The running download's cancellation is reported once, not once per cancel path.
        assertEquals(1, statusCount(slow, CacheItem.CacheState.CANCELLED));
        assertTrue(cache.hasCachedFile(kept));
        assertNoFileLeft(cache.getCachedFilePath(slow));
        assertNoFileLeft(cache.getCachedFilePath(dropped));
        // Cancelling must not be reported as an error.
        assertNull("no error", broadcast("ERROR", null, null));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void deleteIntentRemovesTheFile() throws Exception {
        AudioCacheService cache = createCache();
        String uri = base + "track3.mp3";
        cache.requestDownload(uri);
        awaitDownloaded(uri);
        String path = cache.getCachedFilePath(uri);

        Intent delete = new Intent(PREFIX + "AudioCache.action.DELETE", null, app, AudioCacheService.class);
        delete.putExtra(PREFIX + "extra.FROM_URI", uri);
        // Sent with start id 2. Deleting removes the file, keeps the entry, and returns it to
        // READY.
        cache.onStartCommand(delete, 0, 2);
        await("DELETED", () -> broadcast("DELETED", "FROM_URI", uri) != null);
        assertEquals(path, broadcast("DELETED", "FROM_URI", uri).getStringExtra(PREFIX + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.hasCachedFile(uri));
        assertEquals(CacheItem.CacheState.READY, cache.getCacheItem(uri).state);
    }

    @Test
    public void indexSurvivesARestart() throws Exception {
        AudioCacheService first = createCache();
        // The index file chosen here is saved after the download and reported with SAVED and its
        // FILENAME.
        first.setCurrentFile("audio_cache.dat");
        String uri = base + "track4.mp3";
        first.requestDownload(uri);
        awaitDownloaded(uri);
        await("SAVED", () -> broadcast("SAVED", "FILENAME", "audio_cache.dat") != null);
        String path = first.getCachedFilePath(uri);
        // Removed from caches so tearDown does not destroy it twice. The pump hands on any service
        // started while it was being destroyed.
        caches.remove(0).destroy();
        pump();
        // a new process: nothing registered in memory, only the saved file
        AudioCacheService.registerCache("audio_cache.dat", null);

        AudioCacheService second = createCache();
        second.setCurrentFile("audio_cache.dat");
        await("LOADED", () -> broadcast("LOADED", "FILENAME", "audio_cache.dat") != null);
        assertTrue(second.hasCachedFile(uri));
        assertEquals(path, second.getCachedFilePath(uri));
        assertEquals(CacheItem.CacheState.DOWNLOADED, second.getCacheItem(uri).state);
    }

    @Test
    public void mergeAndDeleteCacheFoldsInAnotherIndexOnce() throws Exception {
        String uri = base + "old.mp3";
        // Another index is built straight on disk, with a file path the service never downloaded.
        AudioCacheMap old = new AudioCacheMap();
        old.setFilePath(uri, "/somewhere/old.mp3");
        old.setFlag(uri, true);
        old.setState(uri, CacheItem.CacheState.DOWNLOADED);
        old.save(app, "other_cache.dat", new CancelSignalImpl());
        File oldIndex = app.getFileStreamPath("other_cache.dat");
        assertTrue(oldIndex.exists());

        AudioCacheService cache = createCache();
        cache.setCurrentFile("audio_cache.dat");
        cache.requestDownload(base + "track5.mp3");
        cache.mergeAndDeleteCache("other_cache.dat");
        // Merging loads the other index, broadcasts LOADED with its name and deletes its file,
        // while this cache's own download still completes.
        await("merged", () -> broadcast("LOADED", "FILENAME", "other_cache.dat") != null && !oldIndex.exists());
        awaitDownloaded(base + "track5.mp3");
        assertTrue(cache.hasCachedFile(uri));
        assertEquals("/somewhere/old.mp3", cache.getCachedFilePath(uri));
        assertTrue(cache.hasCachedFile(base + "track5.mp3"));

        // The save that follows the last download is handed on first.
        pump();
        // The pump above emptied the queue, so anything started now would come from this second
        // merge.
        cache.mergeAndDeleteCache("other_cache.dat");
        assertNull("asked once only", shadowOf(app).peekNextStartedService());
    }

    @Test
    public void downloadForAnotherIndexIsRecordedThereByTheUpdater() throws Exception {
        AudioCacheService cache = createCache();
        cache.setCurrentFile("first.dat");
        String uri = base + "slow3.mp3";
        cache.requestDownload(uri);
        // The switch happens while slow3 is still held at the gate, so first.dat is saved before
        // the download finishes.
        cache.setCurrentFile("second.dat");
        await("first.dat SAVED", () -> broadcast("SAVED", "FILENAME", "first.dat") != null);
        gate.countDown();
        awaitDownloaded(uri);
        // The current index, second.dat, has no entry for the uri. The finished download is
        // recorded in first.dat on disk, read back here by a fresh map.
        assertFalse(cache.hasItem(uri));

        AudioCacheMap first = new AudioCacheMap();
        first.load(app, "first.dat", new CancelSignalImpl());
        assertEquals(CacheItem.CacheState.DOWNLOADED, first.getState(uri));
        assertTrue(first.hasFile(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(first.getFilePath(uri)).toPath()));
    }

    @Test
    public void aFailedDownloadForAnotherIndexStillEndsTheForeground() throws Exception {
        AudioCacheService cache = createCache();
        cache.setCurrentFile("first.dat");
        String slow = base + "slow5.mp3";
        String page = base + "page2.html";
        cache.requestDownload(slow);
        // page2.html waits behind slow5, so it fails only after the switch to second.dat.
        cache.requestDownload(page);
        awaitState(cache, slow, CacheItem.CacheState.DOWNLOADING);
        // The page fails only after the switch, once the slow download ahead of it is let through.
        cache.setCurrentFile("second.dat");
        gate.countDown();
        awaitDownloaded(slow);
        awaitDownloaderIdle();
        // The foreground must end even though the last download failed and belonged to the index
        // no longer current.
        await("foreground ended", () -> shadowOf(cache).isForegroundStopped());
    }
}
