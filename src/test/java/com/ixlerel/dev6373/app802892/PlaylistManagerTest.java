/*
 * Robolectric tests that drive the playlist manager service through start-command intents and
 * watch the local broadcasts it sends back. setUp registers one receiver for the five broadcast
 * actions, creates a Manager whose resources return the test's own track file and type arrays, and
 * deletes the playlist file. send() delivers an action with its extras. await() and load() pump
 * the main looper until a matching broadcast arrives or ten seconds pass. The expand tests serve
 * an RSS feed from a local HTTP server, and tearDown releases any request still held on the latch
 * before stopping the server.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The playlist manager's jobs, asked for by intents as the audio player screen asks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Action and broadcast names are this prefix plus "action." or "broadcast." and a suffix, for
     * example PREFIX + "action.LOAD". Extra names use EXTRA plus the key, for example EXTRA +
     * "FILENAME".
     */
    private static final String PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.";
    private static final String EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";
    private static final String FILE = "Audioplayer_1593095999_e80da06509_playlist.json";
    private static final String SCREEN = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509";

    /** The manager, with the screen's track files swapped for the test's own. */
    public static class Manager extends Audioplayer_1593095999_e80da06509_PlaylistManager {
        /**
         * These are static so expand() can set them before the service reads the arrays; until
         * then both hold null, and getStringArray returns that null.
         */
        static String[] files;
        static String[] types;

        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            // Only the files and types arrays are replaced; titles and descriptions still come
            // from the real resources.
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    if (id == R.array.Audioplayer_1593095999_e80da06509_track_files) {
                        return files;
                    }
                    if (id == R.array.Audioplayer_1593095999_e80da06509_track_types) {
                        return types;
                    }
                    return super.getStringArray(id);
                }
            };
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private ServiceController<Manager> manager;
    private HttpServer server;
    /**
     * The blocking feed handler waits on this latch. It is per test instance, and tearDown counts
     * it down so a handler still waiting ends before the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + action);
        }
        // An intent matches only if the filter lists each category the intent carries, so this
        // lets broadcasts that carry the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // The service is only created here; each test then starts it with its own commands through
        // send().
        manager = ServiceController.of(new Manager(), null).create();
        // Removes a file left by an earlier test, so LOAD and EXPAND start without a saved
        // playlist.
        context.deleteFile(FILE);
    }

    @After
    public void tearDown() {
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    private void send(String action, Intent extras) {
        Intent intent = new Intent(PREFIX + "action." + action).putExtras(extras);
        // The start id is derived from the broadcasts received so far: with none yet it is 1.
        manager.withIntent(intent).startCommand(0, received.size() + 1);
    }

    // Waits (bounded) for the manager's broadcast, running the main looper that delivers it.
    private Intent await(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Every broadcast received so far is searched, not only the new ones, so a broadcast
            // that arrived before the call also counts.
            for (Intent intent : received) {
                if (intent.getAction().equals(PREFIX + "broadcast." + action)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        fail("no " + action + " broadcast; got " + received);
        return null;
    }

    private Playlist screenPlaylist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.id = SCREEN;
        // Here the application context's real arrays are used, not the Manager's replacements. The
        // load test expects three tracks from them, the first being "tone.wav".
        return expander.withResources(context,
                R.array.Audioplayer_1593095999_e80da06509_track_files,
                R.array.Audioplayer_1593095999_e80da06509_track_titles,
                R.array.Audioplayer_1593095999_e80da06509_track_descriptions,
                R.array.Audioplayer_1593095999_e80da06509_track_types).build();
    }

    private Intent load(long maxAge) throws InterruptedException {
        // Cleared first, so the single broadcast checked below can only be the answer to this
        // LOAD.
        received.clear();
        // The max age is in milliseconds: 86,400,000 is 24 hours. The stale test moves the file
        // 90,000,000 ms (25 hours) back, which is older than that.
        send("LOAD", new Intent().putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        long end = System.currentTimeMillis() + 10000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Exactly one broadcast is expected, either loaded or not loaded, never both.
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void saveWritesFileAndBroadcastsSaved() throws Exception {
        // SAVE writes the playlist held in the manager's static slot, so that slot is filled
        // before the command is sent.
        Audioplayer_1593095999_e80da06509_PlaylistManager.setLoadedPlaylist(screenPlaylist());
        send("SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(FILE, await("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(context.getFileStreamPath(FILE).length() > 0);
        // Besides the broadcast, the manager is expected to record a status that readStatus then
        // reports as SAVED.
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1593095999_e80da06509_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loadHandsOverFreshPlaylist() throws Exception {
        new Playlist.PlaylistLoader(screenPlaylist()).save(context, FILE);
        // Cleared so the playlist checked after LOAD must come from this load and not from an
        // earlier test.
        Audioplayer_1593095999_e80da06509_PlaylistManager.setLoadedPlaylist(null);
        Intent loaded = load(86400000L);
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        assertEquals(SCREEN, loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist playlist = Audioplayer_1593095999_e80da06509_PlaylistManager.getLoadedPlaylist();
        assertEquals(3, playlist.size());
        assertEquals("tone.wav", playlist.getUri(0));
    }

    @Test
    public void loadRefusesStaleOrMissingFile() throws Exception {
        new Playlist.PlaylistLoader(screenPlaylist()).save(context, FILE);
        File file = context.getFileStreamPath(FILE);
        // setLastModified returns false when the file system refuses the change, so its result is
        // asserted.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 90000000L));
        Intent stale = load(86400000L);
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        // A max age of 0 loads whatever the age.
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", load(0L).getAction());

        // Deleting the file turns the same LOAD into the NOT_FOUND case.
        assertTrue(file.delete());
        Intent missing = load(86400000L);
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
    }

    private String serveFeed(final boolean block, final CountDownLatch arrived) throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/feed.xml", exchange -> {
            // Counting down on each request lets a test wait until the manager has really reached
            // the server.
            arrived.countDown();
            if (block) {
                try {
                    // With block set, the response waits until tearDown releases it or 20 seconds
                    // pass, which keeps the expansion running while the test cancels it.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The first enclosure URL is relative and the second absolute. The tests expect the
            // relative one to be resolved against the feed's server, giving base +
            // "/audio/one.mp3". Only the first item has a description.
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Cast</title>"
                    + "<item><title>Episode 1</title><description>First</description>"
                    + "<enclosure url=\"/audio/one.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
                    + "<item><title>Episode 2</title>"
                    + "<enclosure url=\"" + base + "/audio/two.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, sent before the body is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return base;
    }

    // Sends EXPAND as the screen does: the seed list first, then the four arrays.
    private void expand(String feedUrl) {
        // The seed arrays name an asset, the feed and a live stream. The test expects the feed to
        // be replaced in place by its two episodes, giving 4 tracks: tone.wav, Episode 1, Episode
        // 2, then the stream.
        Manager.files = new String[] {"tone.wav", feedUrl, "https://example.com/live"};
        Manager.types = new String[] {"asset", "podcast", "stream"};
        Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(context);
        seed.id = SCREEN;
        // The seed list has no tracks but carries the screen id, which the PLAYLIST_EXPANDED
        // broadcast is expected to report.
        Audioplayer_1593095999_e80da06509_PlaylistManager.setLoadedPlaylist(seed.build());
        send("EXPAND", new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_types)
                .putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    @Test
    public void expandReadsFeedAndSavesTracks() throws Exception {
        String base = serveFeed(false, new CountDownLatch(1));
        expand(base + "/feed.xml");
        assertEquals(SCREEN, await("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist playlist = Audioplayer_1593095999_e80da06509_PlaylistManager.getLoadedPlaylist();
        assertEquals(4, playlist.size());
        assertEquals("tone.wav", playlist.getUri(0));
        assertEquals(base + "/audio/one.mp3", playlist.getUri(1));
        assertEquals("Episode 2", playlist.getItem(2).title);
        assertTrue(playlist.getItem(2).isCacheable());
        assertTrue(playlist.getItem(3).type.isLiveStream());

        // The saved file is read back to check that the absolute episode URL was stored at index
        // 2.
        await("PLAYLIST_SAVED");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(context, FILE);
        assertEquals(base + "/audio/two.mp3", loader.read(context).getUri(2));
    }

    @Test
    public void expandFailsWithServerDown() throws Exception {
        String base = serveFeed(false, new CountDownLatch(1));
        // With the server stopped before EXPAND, the feed request fails. That is expected to
        // report ERROR_EXPANDING and to leave no playlist file.
        server.stop(0);
        server = null;
        expand(base + "/feed.xml");
        assertEquals("ERROR_EXPANDING", await("ERROR").getStringExtra(EXTRA + "STATUS"));
        assertFalse(context.getFileStreamPath(FILE).exists());
    }

    @Test
    public void cancelStopsRunningExpansion() throws Exception {
        CountDownLatch arrived = new CountDownLatch(1);
        String base = serveFeed(true, arrived);
        expand(base + "/feed.xml");
        // Waiting until the request reaches the server makes sure CANCEL arrives while the
        // expansion is running, not before it starts.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        send("CANCEL", new Intent());
        assertEquals("CANCELLED_EXPANDING", await("ERROR").getStringExtra(EXTRA + "STATUS"));
        for (Intent intent : received) {
            assertFalse(intent.getAction().endsWith("PLAYLIST_EXPANDED"));
        }
        // The screen's seed list stays; no expanded list is handed over.
        assertEquals(0, Audioplayer_1593095999_e80da06509_PlaylistManager.getLoadedPlaylist().size());
    }

    @Test
    public void expandAfterACancelReportsTheCancelOnce() throws Exception {
        // CANCEL is sent with nothing running, and the next EXPAND is expected to report that
        // cancel instead of producing a list.
        send("CANCEL", new Intent());
        expand("http://127.0.0.1:9/feed.xml");
        assertEquals("CANCELLED_EXPANDING", await("ERROR").getStringExtra(EXTRA + "STATUS"));
        // The sleep and the second idle give any late broadcast time to arrive, so a count of one
        // shows the cancel was reported only once.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1593095999_e80da06509_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void expandHandsTheExpandedListToAPlayerWaitingForIt() throws Exception {
        // Each media source is given a 60,000 ms duration, so the shadow player can prepare any
        // track it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<AudioService> player = Robolectric.buildService(AudioService.class).create();
        try {
            // A downloaded feed episode asks to play; its list is not the player's yet.
            String p = "com.ixlerel.dev6373.app802892.";
            // The player gets the load intent as a PendingIntent, along with the id of the list it
            // belongs to.
            Intent load = Audioplayer_1593095999_e80da06509_PlaylistManager.createLoadIntent(context, FILE);
            // Index 2 of the expanded list is Episode 2 (0 tone.wav, 1 Episode 1, 2 Episode 2, 3
            // the stream), which the title check below relies on.
            player.withIntent(new Intent(p + "audio.action.PLAY", null, context, AudioService.class)
                    .putExtra(p + "extra.TRACK_INDEX", 2)
                    .putExtra(p + "extra.PLAYLIST_ID", SCREEN)
                    .putExtra(p + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 7, load, 0)))
                    .startCommand(0, 1);
            expand(serveFeed(false, new CountDownLatch(1)) + "/feed.xml");
            await("PLAYLIST_EXPANDED");
            // Idling delivers what the expansion posted, so the player has taken the 4-track list
            // before its title is read.
            ShadowLooper.idleMainLooper();
            assertEquals("Episode 2", player.get().getTitle());
            assertEquals(4, player.get().getPlaylist().size());
        } finally {
            // The service is destroyed in finally, so a failed assertion does not leave it
            // running.
            player.destroy();
        }
    }
}
