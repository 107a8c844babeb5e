/*
 * Tests DownloadUtils against a local HttpServer that always answers 200 with the 16-byte BODY,
 * sent as 8 bytes, a flush, then the rest. Paths ending in .html get a mixed-case HTML type with a
 * charset and all others get audio/mpeg; paths starting with /stall hold back the second half
 * until the gate opens or 10 seconds pass. The callback fixes a 4-byte chunk size, records
 * progress and can cancel, and each download test checks either the full file or an empty cache
 * directory.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    private static final byte[] BODY = "0123456789abcdef".getBytes();

    private HttpServer server;
    private String base;
    /**
     * Counted down in tearDown, which frees a stalled handler at once instead of after 10 seconds.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Port 0 picks a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".html") ? "Text/HTML; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream body = exchange.getResponseBody()) {
                // The first 8 bytes are flushed before any stall, so the client receives data and
                // then waits mid-body.
                body.write(BODY, 0, 8);
                body.flush();
                if (path.startsWith("/stall")) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                body.write(BODY, 8, BODY.length - 8);
            } catch (InterruptedException | IOException e) {
                // the client gave up
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
    }

    private HttpURLConnection open(String path) throws IOException {
        // The stall test expects reads on this connection to fail long before the handler's
        // 10-second wait ends.
        return DownloadUtils.openConnection(base + path, "audio/*", null, 2000, 300);
    }

    /**
     * Writes in 4-byte chunks and cancels once cancelAt bytes are written.
     */
    private static DownloadUtils.DownloadCallback callback(long cancelAt, List<Long> progress) {
        return new DownloadUtils.DownloadCallback() {
            long total = -1;

            @Override
            public int getBufferSize() {
                // Asserts that setTotalBytes was already called with the full length, so the total
                // has to be reported before the chunk size is asked for.
                assertEquals("total told first", BODY.length, total);
                return 4;
            }

            @Override
            public void setTotalBytes(long totalBytes) {
                total = totalBytes;
            }

            @Override
            public boolean onProgress(long downloadedBytes) {
                progress.add(downloadedBytes);
                return downloadedBytes >= cancelAt;
            }
        };
    }

    @Test
    public void refusedContentTypeIsToldWithoutItsParameters() throws Exception {
        // The server sends Text/HTML with a charset, so this match shows the check ignores both
        // case and parameters.
        assertTrue(DownloadUtils.hasUnacceptableContentType(open("page.html"), List.of("text/html")));
        assertFalse(DownloadUtils.hasUnacceptableContentType(open("a.mp3"), List.of("text/html")));
    }

    @Test
    public void bodyIsStreamedWithProgress() throws Exception {
        File file = new File(dir, "a.mp3");
        List<Long> progress = new java.util.ArrayList<>();
        DownloadUtils.downloadToFile(open("a.mp3"), file, callback(Long.MAX_VALUE, progress));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // Four chunks report 4, 8, 12 and 16, and 16 is reported once more after the body ends.
        assertEquals(List.of(4L, 8L, 12L, 16L, 16L), progress);
    }

    @Test
    public void noPartialFileIsLeftOnCancelOrFailure() throws Exception {
        File file = new File(dir, "b.mp3");
        // Cancelling at 8 bytes stops after the second chunk, and the partial file is removed.
        DownloadUtils.downloadToFile(open("b.mp3"), file, callback(8, new java.util.ArrayList<>()));
        assertEquals(0, dir.list().length);

        try {
            DownloadUtils.downloadToFile(open("stall.mp3"), file, callback(Long.MAX_VALUE, new java.util.ArrayList<>()));
            fail("read timed out");
        } catch (IOException expected) {
        }
        // The failed read leaves the directory empty as well.
        assertEquals(0, dir.list().length);
    }
}
