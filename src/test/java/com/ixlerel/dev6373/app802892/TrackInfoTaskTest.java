/*
 * Runs the track info tasks against a local HTTP server and against Robolectric's metadata
 * retriever, then checks what each task reports to its listener and in which order. Results
 * records each callback's name in call order, along with its arguments. serve starts one loopback
 * server per test and only swaps its status and page on later calls. finish waits for a task's
 * background work, then idles the main looper so the results posted back have run. The server is
 * stopped after each test.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    /** Records what a task hands its listener. */
    static class Results implements TrackInfoListener, ShoutcastInfoTask.ResultListener {
        /**
         * Names of the callbacks in the order they came, so tests can assert both which callbacks
         * ran and in what order.
         */
        final List<Object> calls = new ArrayList<>();
        TrackInfo info;
        StreamMetadata metadata;
        String errorPath;
        int errorId;

        @Override
        public void onTrackInfo(TrackInfo info) {
            calls.add("info");
            this.info = info;
        }

        @Override
        public void onTrackLoaded(StreamMetadata trackInfo) {
            calls.add("loaded");
            metadata = trackInfo;
        }

        @Override
        public void onFilePathError(String filePath, int infoId) {
            calls.add("error");
            errorPath = filePath;
            errorId = infoId;
        }
    }

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads these while the test thread may change
     * them between cases.
     */
    private volatile int status;
    private volatile String page;
    private volatile String requested;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves page with status at every path of a local server; returns a stream uri on it. */
    private String serve(int status, String page) throws Exception {
        this.status = status;
        this.page = page;
        if (server == null) {
            // Port 0 lets the system pick a free port on the loopback address; the server is
            // created once and reused by every later call in the same test.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // Kept so a test can see which path the task asked for, which need not be the path
                // of the uri it was given.
                requested = exchange.getRequestURI().getPath();
                // Read from the fields at request time, so a later serve call changes what the
                // same server answers.
                byte[] body = this.page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(this.status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        // The stream uri's path is /;stream.mp3, yet the first test expects the request to go to
        // /7.html.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    /** Waits for the task's work, then runs what it posted to the main thread. */
    private static void finish(TrackInfoTask<?, ?> task) throws Exception {
        // Throws a TimeoutException if the background work is not done within 10 s; the idle
        // afterwards runs the listener calls the task posted to the main thread.
        task.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    private static Results lookUpStream(String uri) throws Exception {
        Results results = new Results();
        StreamInfoTask task = new StreamInfoTask(results);
        task.execute(uri);
        finish(task);
        return results;
    }

    @Test
    public void streamTaskReadsTheServersStatusPage() throws Exception {
        // A status line of comma-separated fields. The first six numbers map in order to current
        // listeners, status, peak listeners, max listeners, unique listeners and bitrate. The
        // rest, commas included, is the description, with &amp; turned back into &.
        String uri = serve(200, "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + "5,1,9,100,4,128,Artist &amp; Band - Song, Part 2</body></html>");

        Results results = lookUpStream(uri);

        assertEquals("/7.html", requested);
        assertEquals(List.of("loaded"), results.calls);
        StreamMetadata metadata = results.metadata;
        assertEquals(5, metadata.currentListeners);
        assertEquals(1, metadata.status);
        assertEquals(9, metadata.peakListeners);
        assertEquals(100, metadata.maxListeners);
        assertEquals(4, metadata.uniqueListeners);
        assertEquals(128, metadata.bitrate);
        assertEquals("Artist & Band - Song, Part 2", metadata.getDescription());
    }

    @Test
    public void streamTaskReportsAnAnswerThatIsNoStatusLineForTheStreamUri() throws Exception {
        // Each case gives a status code, a page and the expected error id: too few fields, a
        // non-numeric field, an ordinary web page and a 404 page.
        String[][] cases = {
                {"200", "<html><body>1,1,9,100,4</body></html>", "-1"},
                {"200", "<html><body>1,1,9,100,four,128,Song</body></html>", "-3"},
                {"200", "<!DOCTYPE html>\n<html><head><title>Radio, live</title></head>\n"
                        + "<body><h1>Welcome</h1>\n<p>Listen, now, here, to, our, station, today</p></body></html>", "-1"},
                {"404", "Not found", "-1"},
        };
        for (String[] c : cases) {
            String uri = serve(Integer.parseInt(c[0]), c[1]);

            Results results = lookUpStream(uri);

            // For each case the task first reports an error for the uri and then still calls
            // onTrackLoaded, with null metadata; the page serves as the assertion message.
            assertEquals(c[1], List.of("error", "loaded"), results.calls);
            assertEquals(uri, results.errorPath);
            assertEquals(c[1], Integer.parseInt(c[2]), results.errorId);
            assertNull(results.metadata);
        }
    }

    @Test
    public void streamTaskEndsWithNullWhenTheServerRefuses() throws Exception {
        int port;
        // Binds a free loopback port and closes the socket at once, so nothing listens there and
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }

        Results results = lookUpStream("http://127.0.0.1:" + port + "/stream");

        // A refused connection gives only onTrackLoaded with null and no error callback, unlike a
        // bad answer from a running server.
        assertEquals(List.of("loaded"), results.calls);
        assertNull(results.metadata);
    }

    @Test
    public void fileTaskReadsTheTracksTagsAndNullWhenItHasNone() throws Exception {
        String path = "/sdcard/Music/song.mp3";
        // The shadow retriever returns these values only for this exact path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Results tagged = new Results();
        FileTrackInfoTask task = new FileTrackInfoTask(tagged);
        // Both tasks are started before either is waited for; plain.mp3 has no metadata
        // registered.
        task.execute(path);
        Results untagged = new Results();
        FileTrackInfoTask other = new FileTrackInfoTask(untagged);
        other.execute("/sdcard/Music/plain.mp3");
        finish(task);
        finish(other);

        assertEquals("The Artist", tagged.info.artist);
        assertEquals("The Album", tagged.info.album);
        assertEquals("1999", tagged.info.year);
        assertEquals(List.of("info"), untagged.calls);
        // A track with no tags still gets onTrackInfo, with null rather than an empty info.
        assertNull(untagged.info);
    }

    @Test
    public void assetTaskReadsTheTracksTagsAndClosesTheDescriptor() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        boolean[] closed = {false};
        // Records the close: closing a real ParcelFileDescriptor under Robolectric on Java 17
        // needs java.io opened to it (--add-opens java.base/java.io=ALL-UNNAMED).
        AssetFileDescriptor descriptor = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32) {
            // Only records the call, so the test can check that the task closed the descriptor it
            // was handed.
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The descriptor covers 32 bytes at offset 16 of the 64-byte file. Metadata is keyed by
        // this source, built from the same descriptor, offset and length, so the shadow matches
        // it.
        DataSource source = DataSource.toDataSource(descriptor.getFileDescriptor(), 16, 32);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        Results results = new Results();
        AssetInfoTask task = new AssetInfoTask(results);

        task.execute(descriptor);
        finish(task);

        assertEquals("Asset Artist", results.info.artist);
        // No album was registered for this source, so it reads as null.
        assertNull(results.info.album);
        assertEquals("2001", results.info.year);
        assertTrue(closed[0]);
    }

    @Test
    public void cancelledTaskCallsNothingBack() throws Exception {
        String path = "/sdcard/Music/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        Results results = new Results();
        FileTrackInfoTask task = new FileTrackInfoTask(results);
        task.execute(path);
        // Cancelled right after execute, possibly before the work starts.
        task.cancel(true);
        // Tasks run one after another: once a later one is done, the cancelled one has ended too.
        Results later = new Results();
        FileTrackInfoTask next = new FileTrackInfoTask(later);
        next.execute(path);
        finish(next);

        assertTrue(task.isCancelled());
        // A cancelled task must make no listener call at all.
        assertEquals(List.of(), results.calls);
        assertEquals(List.of("info"), later.calls);
    }
}
