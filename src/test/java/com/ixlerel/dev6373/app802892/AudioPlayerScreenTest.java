/*
 * Checks the screen end to end under Robolectric: each test opens it through open(), which clicks
 * the launcher's row, builds the screen from the intent that click started and waits until the
 * playlist has rows. An HttpServer started in setUp serves the podcast feed, and tests add their
 * own audio or status-page handlers to it before opening the screen. Work done on background
 * threads is awaited with waitFor, which keeps idling the main looper so results posted back to it
 * get delivered. Every controller passed through track() is closed in tearDown, which also resets
 * ServiceHost, the cache registry and TrackArrays, releases any held feed reading and stops the
 * server.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.ColorFilter;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The audio player screen's jobs, tried from the launcher as a user would. The app's services run
 * through ServiceHost; network tracks point at the test's own server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen keeps every row of the list laid out.
@Config(shadows = {ServiceHost.class, TrackArrays.class}, qualifiers = "h1200dp")
public class AudioPlayerScreenTest {
    // Used to resolve string resources the screen shows, and to read intents started outside an
    // activity, such as the one the notification's intent sends.
    private final Application app = RuntimeEnvironment.getApplication();
    // Created afresh for each test in setUp and stopped in tearDown, so handlers a test adds never
    // reach another test.
    private HttpServer server;
    // The server's root URL with the port it was actually given; every network track and expected
    // share text is built from it.
    private String base;
    // Every launcher and screen controller opened through track(); tearDown destroys them in the
    // order they were added.
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    // Counts feed readings on the server's thread; the first reading is 1, so a value of 2 means a
    // refresh or a second expansion has begun.
    private final AtomicInteger feedFetches = new AtomicInteger();
    // Blocks the second feed reading until counted down, which lets a test see the state while a
    // refresh is still running.
    private final CountDownLatch feedHold = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Every data source reports a duration of 180000 ms with no preparation delay, which is
        // why a playing track shows "3:00" and the seek bar's maximum is 180000.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Port 0 asks the system for any free port, so tests never clash on a fixed one; the
        // second argument 0 leaves the connection backlog at the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The real port is read back only after create has bound the socket.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The feed lists one episode, and a second from its second reading on; a test may hold
        // that second reading.
        server.createContext("/podcast.xml", exchange -> {
            // Incrementing before the check numbers the readings from 1, so only the second
            // reading is held and any later reading answers at once.
            int fetch = feedFetches.incrementAndGet();
            if (fetch == 2) {
                try {
                    // The wait is bounded to 10 seconds, so a test that never releases the latch
                    // still finishes, although the feed then answers late.
                    feedHold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the server's thread still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            String items = "<item><title>Episode 1</title><enclosure url=\"/audio/one.mp3\" type=\"audio/mpeg\"/></item>";
            // Example: the first reading yields only Episode 1, and the second and any later ones
            // yield Episode 1 and Episode 2, so a refresh raises the list from 4 rows to 5.
            if (fetch > 1) {
                items += "<item><title>Episode 2</title><enclosure url=\"/audio/two.mp3\" type=\"audio/mpeg\"/></item>";
            }
            byte[] body = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Cast</title>" + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            // The body length is sent ahead of the body, so the response is fixed-length and not
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Handlers can still be added after start; later tests register /audio/sample.mp3 and the
        // status page this way.
        server.start();
        // The default asset; a test may call tracks again with another name before it opens the
        // screen.
        tracks("tone.wav");
    }

    // The screen's tracks as built, their network entries on this test's server.
    private void tracks(String asset) {
        // Four entries in order, namely the asset, a remote file, a live stream and a feed; the
        // feed entry is replaced by its episodes, giving the rows Tone, Sample, Live radio and
        // Episode 1.
        TrackArrays.set(R.array.Audioplayer_1593095999_e80da06509_track_files,
                asset, base + "/audio/sample.mp3", base + "/live", base + "/podcast.xml");
    }

    @After
    public void tearDown() {
        // Screens left open would keep their receivers in the process-wide LocalBroadcastManager.
        for (ActivityController<? extends Activity> controller : opened) {
            // Each screen is paused and stopped before it is destroyed, following the lifecycle
            // order the platform itself uses.
            controller.pause().stop().destroy();
        }
        // Drops the service instances ServiceHost kept, so the next test binds fresh ones.
        ServiceHost.reset();
        // The cache maps the screen's files name stay in the process-wide registry otherwise.
        AudioCacheService.registerCache("audio_cache.dat", null);
        AudioCacheService.registerCache("Audioplayer_1593095999_e80da06509_cache.dat", null);
        TrackArrays.reset();
        // Releasing the held reading first lets its handler thread finish instead of sitting on
        // the latch while the server shuts down.
        feedHold.countDown();
        // A delay of 0 stops the server at once without waiting for open exchanges to finish.
        server.stop(0);
    }

    // Serves one fixed body with the given Content-Type for every request to the path.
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
        // A 10-second deadline, measured by the wall clock because the worker threads run in real
        // time.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling first runs whatever the workers have posted to the main thread, so a
            // condition that depends on those callbacks can become true.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives the worker threads time to run between polls.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // Reached only when the deadline passes with the condition still false; the message names
        // what was awaited.
        fail("timed out waiting for " + what);
    }

    // Searches only the rows the RecyclerView has laid out as children, which is why the class
    // asks for a tall screen.
    private static View entry(Activity activity, String title) {
        // The launcher's list has the id grid or the id recycler; the screen's own list is
        // recycler.
        RecyclerView list = activity.findViewById(R.id.grid) != null ? activity.findViewById(R.id.grid) : activity.findViewById(R.id.recycler);
        // Rows are matched by the text somewhere inside them, and the first match wins, so
        // duplicate titles would return the upper row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, title)) {
                return row;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    // A depth-first search through nested view groups; contentEquals compares the text as
    // characters, so a styled CharSequence still matches a plain String.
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

    // Returns the controller unchanged, so it can wrap a buildActivity chain in place while
    // tearDown still gets to close it.
    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Opens the screen from the launcher's entry. */
    private Audioplayer_1593095999_e80da06509 open() throws InterruptedException {
        // setup() takes the launcher through create, start, post-create, resume and making it
        // visible, so its list exists before the row is clicked.
        Activity launcher = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Lets the launcher's list finish laying out its rows before entry searches them.
        ShadowLooper.idleMainLooper();
        entry(launcher, app.getString(R.string.Audioplayer_1593095999_e80da06509_activity_title)).performClick();
        // Takes the intent the launcher's click started, so the screen is built with exactly what
        // the launcher sent.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<Audioplayer_1593095999_e80da06509> screen = track(Robolectric.buildActivity(Audioplayer_1593095999_e80da06509.class, intent).setup());
        // The list has a feed entry: it is expanded, or loaded once saved, by the playlist manager.
        waitFor("playlist", () -> rows(screen.get()) > 0);
        return screen.get();
    }

    // Reads a TextView's current text by id; it throws ClassCastException if the id names some
    // other kind of view.
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromLauncherWithPlaylistAndControlsAndGoesUp() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar carries the screen's title, which is what up navigation is checked against
        // below.
        assertEquals("Audio Player", toolbar.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Four rows: the asset, the remote file, the stream and the feed's single episode after
        // expansion.
        assertEquals(4, list.getAdapter().getItemCount());
        entry(screen, "Tone");
        entry(screen, "Live radio");
        entry(screen, "Episode 1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        // With nothing played yet, the title shows the no_track string and the total time stays at
        // zero.
        assertEquals(app.getString(R.string.no_track), text(screen, R.id.track_title));
        assertEquals("0:00", text(screen, R.id.time_total));

        // Clicking android.R.id.home must start the launcher and finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // Idles straight after the click so the click's posted work has run before the caller asserts.
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Null until the screen has bound AudioService, so conditions check it before calling into it.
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
        // Moves the main looper's clock on 2 seconds; at least 1000 ms of progress shows the
        // periodic updates ran while the clock moved.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(seekBar.getProgress() >= 1000);
        // The current-time label must agree with the seek bar, both formatted by TimeFormatter.
        assertEquals(TimeFormatter.format(seekBar.getProgress()), text(screen, R.id.time_current));

        click(screen, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service().getPlaybackState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Recorded so resuming can be checked not to jump back.
        int pausedAt = service().getPosition();
        click(screen, R.id.play);
        waitFor("resumed", () -> service().isPlaying());
        assertTrue(service().getPosition() >= pausedAt);

        // fromUser is true, so the listener seeks the service; 90000 ms is ninety seconds, and the
        // label shows "1:30".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        ShadowLooper.idleMainLooper();
        // A 1000 ms allowance covers playback having moved on after the seek.
        assertTrue(Math.abs(service().getPosition() - 90000) < 1000);
        assertEquals("1:30", text(screen, R.id.time_current));

        // In list order, next from Sample is Live radio and prev goes back to Sample.
        click(screen, R.id.next);
        waitFor("next track", () -> service().isPlaying() && "Live radio".equals(text(screen, R.id.track_title)));
        click(screen, R.id.prev);
        waitFor("previous track", () -> service().isPlaying() && "Sample".equals(text(screen, R.id.track_title)));

        shadowOf(screen).clickMenuItem(R.id.stop);
        ShadowLooper.idleMainLooper();
        assertEquals(AudioService.PlaybackState.Stopped, service().getPlaybackState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Stopping clears the title to an empty string, not to the no_track text shown before
        // anything has played.
        assertEquals("", text(screen, R.id.track_title));

        // The play button starts the list again, at its current track.
        click(screen, R.id.play);
        waitFor("playing again", () -> service().isPlaying());
        assertEquals("Sample", service().getTitle());
    }

    /** Long-presses the row and lists its context menu's entries; picks the given one, if any. */
    private static List<String> contextMenu(Activity screen, String row, String pick) {
        // A long press opens the row's context menu, which Robolectric shows as an AlertDialog
        // with one list entry per item.
        entry(screen, row).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        // A null pick, or any title not in the menu, gives -1, so the menu is only listed and then
        // dismissed.
        int index = entries.indexOf(pick);
        if (index >= 0) {
            // Clicking the item by position and id runs the same path as a user's tap on it.
            list.performItemClick(null, index, list.getAdapter().getItemId(index));
        } else {
            menu.dismiss();
        }
        ShadowLooper.idleMainLooper();
        return entries;
    }

    private String sent(Activity screen) {
        // Takes the next started activity, so each check consumes one share intent.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsNowPlayingText() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        contextMenu(screen, "Tone", app.getString(R.string.audio_context_menu_share));
        // Shared from the context menu, a row with no network address gives only its title; shared
        // from the toolbar while playing, Sample adds its URL.
        assertEquals("Listening to Tone", sent(screen));
        entry(screen, "Sample").performClick();
        waitFor("playing", () -> service().isPlaying());
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Listening to Sample " + base + "/audio/sample.mp3", sent(screen));
    }

    private static int icon(Activity screen, int id) {
        // Gives the resource id the view's drawable was created from, which tells the repeat icons
        // apart.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean checked(Activity screen, int id) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Calling onPrepareOptionsMenu first lets the screen update the items' checked states
        // before one is read.
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isChecked();
    }

    @Test
    public void shuffleAndRepeatChangeModesIconsAndToastsAndAreKept() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        ImageView shuffle = screen.findViewById(R.id.indicator_shuffle);
        // The colour filter while shuffle is off; a later match with it shows that shuffle is off
        // again.
        ColorFilter off = shuffle.getColorFilter();
        click(screen, R.id.indicator_shuffle);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertNotEquals(off, shuffle.getColorFilter());
        assertTrue(checked(screen, R.id.shuffle_mode_on));

        // Repeat goes in a cycle: off, then one track, then all tracks, then off again, each step
        // with its own toast and icon.
        click(screen, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(screen, R.id.indicator_repeat));
        click(screen, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_black_24dp, icon(screen, R.id.indicator_repeat));
        click(screen, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(screen, R.id.repeat_mode_off));

        // The menu sets the modes too; playback takes them over.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(screen, R.id.indicator_repeat));
        entry(screen, "Sample").performClick();
        waitFor("playing", () -> service().isPlaying());
        // Playback started after the modes were set takes them over: the repeat mode chosen in the
        // menu and the shuffle still on from the indicator.
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service().getShuffleMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service().getShuffleMode());
        // Turning shuffle off in the menu puts the indicator's colour filter back to the off
        // state.
        assertEquals(off, shuffle.getColorFilter());

        // A second screen opened from the launcher must show the last chosen modes, so they are
        // kept beyond a single screen.
        Audioplayer_1593095999_e80da06509 reopened = open();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(reopened, R.id.indicator_repeat));
        assertTrue(checked(reopened, R.id.repeat_mode_single));
        assertTrue(checked(reopened, R.id.shuffle_mode_off));
    }

    // Picks "Track info" on the row and returns the info dialog once it shows.
    private Dialog trackInfo(Activity screen, String row) throws InterruptedException {
        // Picking the item starts a lookup, and the info dialog appears once it ends.
        contextMenu(screen, row, app.getString(R.string.audio_context_menu_track_info));
        // Checking for title_text tells the info dialog apart from the context menu, which is also
        // the latest dialog for a while.
        waitFor("track info", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden field yields null, so the checks can tell an empty field from one that is not
        // shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsTagsOrStreamStatus() throws Exception {
        // The metadata is keyed by the same URL the remote track uses, so the lookup for Sample
        // finds these tags.
        ShadowMediaMetadataRetriever.addMetadata(base + "/audio/sample.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(base + "/audio/sample.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUM, "First");
        ShadowMediaMetadataRetriever.addMetadata(base + "/audio/sample.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // The stream's status page; the &amp; in its body must show as a plain ampersand in the
        // title line.
        serve("/7.html", "text/html", "<html><body>5,1,10,100,4,128,Song &amp; Title</body></html>".getBytes(StandardCharsets.UTF_8));
        Audioplayer_1593095999_e80da06509 screen = open();

        Dialog tags = trackInfo(screen, "Sample");
        assertEquals("Sample", shown(tags, R.id.title_text));
        assertEquals("The Band", shown(tags, R.id.artist_text));
        assertEquals("First", shown(tags, R.id.album_text));
        assertEquals("1999", shown(tags, R.id.year_text));
        assertEquals("A remote audio file.", shown(tags, R.id.description_text));
        assertEquals(null, shown(tags, R.id.shoutcast_text));

        // Robolectric prepares a dialog only when it creates it, so the stream's comes from a new
        // screen.
        Dialog stream = trackInfo(open(), "Live radio");
        // The dialog joins its lines with the platform line separator, so the expected text uses
        // it too.
        String separator = System.getProperty("line.separator");
        assertEquals("Live radio" + separator + separator + "Song & Title", shown(stream, R.id.title_text));
        String status = shown(stream, R.id.shoutcast_text);
        // The status is passed as the message so a failure shows the whole text; the middle lines
        // of the status are not checked.
        assertTrue(status, status.startsWith("Stream is online" + separator + "Listeners: 5 (4 unique)"));
        assertTrue(status, status.endsWith("Bitrate: 128 kbps"));
        assertEquals(null, shown(stream, R.id.artist_text));
    }

    @Test
    public void failedAssetLookupShowsItemsOwnInfo() throws Exception {
        // An asset name that does not exist makes the lookup for Tone fail.
        tracks("missing.wav");
        Audioplayer_1593095999_e80da06509 screen = open();
        Dialog info = trackInfo(screen, "Tone");
        assertEquals("Tone", shown(info, R.id.title_text));
        // With the lookup failed, the dialog falls back to the title and description the item
        // carries and shows no tag fields.
        assertEquals("Half a second of a 440 Hz tone.", shown(info, R.id.description_text));
        assertEquals(null, shown(info, R.id.artist_text));
        assertEquals(null, shown(info, R.id.album_text));
        assertEquals(null, shown(info, R.id.year_text));
        // The failure is not reported by a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The progress dialog is removed (Robolectric's removeDialog drops it without dismissing).
        assertEquals(null, shadowOf(screen).getDialogById(3));
    }

    @Test
    public void screenRecreatedDuringAnAssetLookupWaitsForItsList() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        // A refresh reads the feed again, and that reading is held: a recreated screen waits for it.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The second reading is now held on the server, so the refresh cannot finish yet.
        waitFor("refresh fetch", () -> feedFetches.get() == 2);
        // The info lookup is asked as the context menu asks it; the screen is recreated before it
        // answers.
        screen.pendingInfoItem = ((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(0);
        screen.showDialog(3);
        Bundle state = new Bundle();
        // The screen's controller is the last one tracked; it is taken out of the list so tearDown
        // does not destroy it a second time.
        opened.remove(opened.size() - 1).saveInstanceState(state).pause().stop().destroy();
        // The recreated screen gets the same intent and the state saved just before, as after a
        // configuration change.
        ActivityController<Audioplayer_1593095999_e80da06509> again = track(Robolectric.buildActivity(Audioplayer_1593095999_e80da06509.class, screen.getIntent()).setup(state));
        // While the refresh is held the new screen shows no list, not an empty or partial one.
        assertEquals(0, rows(again.get()));
        // Robolectric keeps shown dialogs out of the saved state; the progress dialog is shown
        // again here as the platform restores it.
        again.get().showDialog(3);
        // Releasing the held reading lets the refresh end; the new screen then shows its five
        // rows.
        feedHold.countDown();
        waitFor("playlist", () -> rows(again.get()) == 5);
    }

    private static MenuItem refreshItem(Activity screen) {
        // Reads the refresh item from the toolbar's menu; its action view is expanded while a
        // refresh runs.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    private static int rows(Activity screen) {
        RecyclerView.Adapter adapter = ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        // No adapter yet counts as zero rows, which lets open() poll before the list exists.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Test
    public void refreshExpandsFeedWithSpinnerAndListIsLoadedNextTime() throws Exception {
        // No saved list yet: the screen expands the feed on its own.
        Audioplayer_1593095999_e80da06509 screen = open();
        // Waits for the spinner to collapse, so the automatic expansion has ended before refresh
        // is clicked.
        waitFor("first expansion", () -> rows(screen) == 4 && !refreshItem(screen).isActionViewExpanded());
        entry(screen, "Episode 1");

        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitFor("refresh fetch", () -> feedFetches.get() == 2);
        // The spinner stays up while the second reading is held.
        assertTrue(refreshItem(screen).isActionViewExpanded());
        feedHold.countDown();
        waitFor("refreshed", () -> rows(screen) == 5 && !refreshItem(screen).isActionViewExpanded());
        entry(screen, "Episode 2");
        // The refreshed list has to be written as SAVED before the next screen opens, or that
        // screen would expand the feed again.
        waitFor("saved", () -> Audioplayer_1593095999_e80da06509_PlaylistManager.readStatus(app) == PlaylistStatus.SAVED);

        Audioplayer_1593095999_e80da06509 reopened = open();
        waitFor("loaded", () -> rows(reopened) == 5);
        entry(reopened, "Episode 2");
        // Still two readings: the reopened screen loaded the saved list instead of reading the
        // feed a third time.
        assertEquals(2, feedFetches.get());
    }

    @Test
    public void contextMenuPlaysPausesResumesRestartsAndStops() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_play));
        waitFor("playing", () -> service() != null && service().isPlaying());
        assertEquals("Sample", service().getTitle());
        // Other rows offer play only; the playing one pause, stop and restart.
        List<String> other = contextMenu(screen, "Tone", null);
        assertTrue(other.contains(app.getString(R.string.audio_context_menu_play)));
        assertFalse(other.contains(app.getString(R.string.audio_context_menu_pause)));

        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_pause));
        assertEquals(AudioService.PlaybackState.Paused, service().getPlaybackState());
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_resume));
        waitFor("resumed", () -> service().isPlaying());
        // Moves the clock on 5 seconds, so a position of at least 5000 ms shows playback resumed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(service().getPosition() >= 5000);
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_restart));
        // Restarting goes back near the start, within 1000 ms.
        assertTrue(service().getPosition() < 1000);
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_stop));
        assertEquals(AudioService.PlaybackState.Stopped, service().getPlaybackState());
    }

    private static int rowIcon(Activity screen, String row) {
        ImageView state = entry(screen, row).findViewById(R.id.playlist_row_state);
        // 0 stands for no state icon, as the view is hidden when a row has no download state.
        return state.getVisibility() == View.VISIBLE ? shadowOf(state.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void contextMenuDownloadsCancelsPlaysAndDeletesCachedFile() throws Exception {
        // 64 KiB of zeros, sent in 1024-byte pieces, so the full file has 65536 bytes.
        final byte[] audio = new byte[64 * 1024];
        final CountDownLatch hold = new CountDownLatch(1);
        // Only the first request stalls and trickles; any later request sends the whole body at
        // once.
        final AtomicInteger fetches = new AtomicInteger();
        server.createContext("/audio/sample.mp3", exchange -> {
            boolean first = fetches.incrementAndGet() == 1;
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first piece is flushed before the stall, so the download has begun and the
                // row can show its downloading icon.
                out.write(audio, 0, 1024);
                out.flush();
                if (first) {
                    // The first download stalls mid-body until the test cancels it, then trickles.
                    hold.await(10, TimeUnit.SECONDS);
                }
                // The rest goes in 63 more pieces; on the first request each is 20 ms apart, about
                // 1.3 seconds in all.
                for (int sent = 1024; sent < audio.length; sent += 1024) {
                    out.write(audio, sent, 1024);
                    out.flush();
                    if (first) {
                        Thread.sleep(20);
                    }
                }
            } catch (InterruptedException | java.io.IOException e) {
                // A cancelled download closes the connection.
            }
        });
        Audioplayer_1593095999_e80da06509 screen = open();
        String uri = base + "/audio/sample.mp3";
        // The cache service binds some time after the screen opens, so it is awaited before use.
        waitFor("cache bound", () -> ServiceHost.get(AudioCacheService.class) != null);
        AudioCacheService cache = ServiceHost.get(AudioCacheService.class);
        // The asset row offers no download entry.
        assertFalse(contextMenu(screen, "Tone", null).contains(app.getString(R.string.audio_context_menu_download)));

        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_download));
        waitFor("downloading", () -> cache.getCacheItem(uri).state == CacheItem.CacheState.DOWNLOADING);
        assertEquals(android.R.drawable.stat_sys_download, rowIcon(screen, "Sample"));
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_cancel_download));
        // The stall is released only after the cancel, so the download is still running when it is
        // cancelled.
        hold.countDown();
        waitFor("cancelled", () -> cache.getCacheItem(uri).state == CacheItem.CacheState.CANCELLED);
        assertEquals(0, rowIcon(screen, "Sample"));

        // The second request is not held, so this download finishes and playback then starts.
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_download_and_play));
        waitFor("played from the cache", () -> service() != null && service().isPlaying() && cache.hasCachedFile(uri));
        assertEquals("Sample", service().getTitle());
        File file = new File(cache.getCachedFilePath(uri));
        // The file length must match the full body, not the part sent before the earlier cancel.
        assertEquals(audio.length, file.length());
        shadowOf(screen).clickMenuItem(R.id.stop);
        // The done icon shows once playback has stopped.
        waitFor("row shows the cached file", () -> rowIcon(screen, "Sample") == android.R.drawable.stat_sys_download_done);

        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_delete_from_cache));
        // Deleting removes both the file on disk and the cache's record of it.
        waitFor("deleted", () -> !file.exists() && !cache.hasCachedFile(uri));
        assertEquals(0, rowIcon(screen, "Sample"));
        // After deletion the row offers the download entry again.
        assertTrue(contextMenu(screen, "Sample", null).contains(app.getString(R.string.audio_context_menu_download)));
    }

    @Test
    public void reopenedScreenReconcilesCacheWithFilesOnDisk() throws Exception {
        // A small body that downloads quickly, as this test needs only a finished cache entry.
        serve("/audio/sample.mp3", "audio/mpeg", new byte[4096]);
        String uri = base + "/audio/sample.mp3";
        Audioplayer_1593095999_e80da06509 screen = open();
        waitFor("cache bound", () -> ServiceHost.get(AudioCacheService.class) != null);
        AudioCacheService cache = ServiceHost.get(AudioCacheService.class);
        contextMenu(screen, "Sample", app.getString(R.string.audio_context_menu_download));
        waitFor("cached", () -> rowIcon(screen, "Sample") == android.R.drawable.stat_sys_download_done);

        // The file goes while the screen is away; the next screen finds it gone.
        assertTrue(new File(cache.getCachedFilePath(uri)).delete());
        Audioplayer_1593095999_e80da06509 reopened = open();
        // The reopened screen clears the cache's entry and the row's icon once it finds the file
        // missing.
        waitFor("unflagged", () -> !cache.hasCachedFile(uri) && rowIcon(reopened, "Sample") == 0);
        assertTrue(contextMenu(reopened, "Sample", null).contains(app.getString(R.string.audio_context_menu_download)));
    }

    @Test
    public void playbackNotificationReopensScreen() throws Exception {
        Audioplayer_1593095999_e80da06509 screen = open();
        entry(screen, "Sample").performClick();
        waitFor("playing", () -> service() != null && service().isPlaying());
        // The service's foreground notification; its content intent must lead back to the screen.
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        notification.contentIntent.send();
        // The intent is read at application level, as a PendingIntent starts its activity from
        // outside any screen.
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(Audioplayer_1593095999_e80da06509.class.getName(), reopen.getComponent().getClassName());
        // Built from that intent, the new screen must pick up the playing track from the running
        // service.
        Audioplayer_1593095999_e80da06509 reopened = track(Robolectric.buildActivity(Audioplayer_1593095999_e80da06509.class, reopen).setup()).get();
        waitFor("playing shown", () -> "Sample".equals(text(reopened, R.id.track_title)));
        // The pause button shows because the service is still playing.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.pause).getVisibility());
    }
}
