package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The audio player screen's jobs, tried from the launcher as a user would. The app's services run
 * through ServiceHost; network tracks point at the test's own server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.class, TrackArrays.class})
public class AudioPlayerScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.start();
        TrackArrays.set(R.array.Audioplayer_1593095999_e80da06509_track_files,
                "tone.wav", base + "/audio/sample.mp3", base + "/live");
    }

    @After
    public void tearDown() {
        ServiceHost.reset();
        server.stop(0);
    }

    private void serve(String path, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    // Idles the main looper until the condition holds, waiting (bounded) for worker threads.
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        fail("timed out waiting for " + what);
    }

    private static View entry(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.grid) != null ? activity.findViewById(R.id.grid) : activity.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, title)) {
                return row;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the screen from the launcher's entry. */
    private Audioplayer_1593095999_e80da06509 open() throws InterruptedException {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        entry(launcher, app.getString(R.string.Audioplayer_1593095999_e80da06509_activity_title)).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<Audioplayer_1593095999_e80da06509> screen = Robolectric.buildActivity(Audioplayer_1593095999_e80da06509.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromLauncherWithPlaylistAndControlsAndGoesUp() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals("Audio Player", toolbar.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        entry(screen, "Tone");
        entry(screen, "Live radio");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(app.getString(R.string.no_track), text(screen, R.id.track_title));
        assertEquals("0:00", text(screen, R.id.time_total));

        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AudioService service() {
        return ServiceHost.get(AudioService.class);
    }

    @Test
    public void playsPausesSeeksAndMovesThroughTheList() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        entry(screen, "Sample").performClick();
        waitFor("playing", () -> service() != null && service().isPlaying());
        assertEquals("Sample", text(screen, R.id.track_title));
        assertEquals("3:00", text(screen, R.id.time_total));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertEquals(180000, seekBar.getMax());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals(TimeFormatter.format(seekBar.getProgress()), text(screen, R.id.time_current));

        click(screen, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service().getPlaybackState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        int pausedAt = service().getPosition();
        click(screen, R.id.play);
        waitFor("resumed", () -> service().isPlaying());
        assertTrue(service().getPosition() >= pausedAt);

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        ShadowLooper.idleMainLooper();
        assertTrue(Math.abs(service().getPosition() - 90000) < 1000);
        assertEquals("1:30", text(screen, R.id.time_current));

        click(screen, R.id.next);
        waitFor("next track", () -> service().isPlaying() && "Live radio".equals(text(screen, R.id.track_title)));
        click(screen, R.id.prev);
        waitFor("previous track", () -> service().isPlaying() && "Sample".equals(text(screen, R.id.track_title)));

        shadowOf(screen).clickMenuItem(R.id.stop);
        ShadowLooper.idleMainLooper();
        assertEquals(AudioService.PlaybackState.Stopped, service().getPlaybackState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("", text(screen, R.id.track_title));

        // The play button starts the list again, at its current track.
        click(screen, R.id.play);
        waitFor("playing again", () -> service().isPlaying());
        assertEquals("Sample", service().getTitle());
    }
}
