/*
 * Exercises AudioService under Robolectric by binding it once in setUp, then driving it with start
 * commands built by send and play while a local receiver records its broadcasts for later checks.
 * ShadowMediaPlayer supplies each source's length, so advancing the main looper by LENGTH ms ends
 * a track and exercises the repeat and shuffle transitions. A bound AudioCacheService lets a
 * registered cache map send a remote track to a local file instead. The download tests send a PLAY
 * intent that carries a playlist load PendingIntent, then run the playlist manager's LOAD by hand
 * so the service can react to the loaded or missing list.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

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
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Drives AudioService as the audio player screen does: bound through its ServiceBinder, started
 * with its actions, heard through its local broadcasts. ShadowMediaPlayer stands in for the
 * decoder: every source holds LENGTH ms of audio, a cached file CACHED_LENGTH ms.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of every action and extra name used here: broadcasts are P + "broadcast." + name and
     * extras are P + "extra." + name.
     */
    private static final String P = "com.ixlerel.dev6373.app802892.";
    private static final int LENGTH = 60000;
    /**
     * The two lengths differ so that getDuration alone tells which source was opened: 42000 means
     * the cached file, 60000 the stream.
     */
    private static final int CACHED_LENGTH = 42000;
    /**
     * Used both as the second track's source and as the key for the injected exception and the
     * cache map entry.
     */
    private static final String REMOTE = "http://127.0.0.1:9/two.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each broadcast, with the playlist the service held when it went out. */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Filled in step with broadcasts, so index i of both lists describes the same broadcast.
     */
    private final List<Playlist> playlistsAtBroadcast = new ArrayList<>();
    /**
     * Its binder is what any bindService call for AudioCacheService receives, so a cache
     * registered through it is the one in play.
     */
    private AudioCacheService cacheService;
    private ServiceController<AudioService> controller;
    private AudioService service;
    /**
     * Pre-incremented in send, so each start command carries a new id starting at 1.
     */
    private int startId;

    @Before
    public void setUp() {
        // Only the cached file path gets CACHED_LENGTH and every other source LENGTH; the second
        // argument 0 is the preparation delay, so prepare completes as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource(cachedPath())) ? CACHED_LENGTH : LENGTH, 0));
        IntentFilter filter = new IntentFilter();
        // Only these five actions are recorded; states and last search nothing else.
        for (String action : new String[]{"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
                // Reads the playlist at delivery time, which is how the state-change test checks
                // that no broadcast went out before setPlaylist took effect.
                playlistsAtBroadcast.add(service.getPlaylist());
            }
        }, filter);
        // The audio cache service runs beside playback, bound as the app binds it.
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // Maps the AudioCacheService intent to cacheService's binder so a bind from the service
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
        controller = Robolectric.buildService(AudioService.class).create();
        // The service is taken through the ServiceBinder's service reference, the same path a
        // binding client uses, with a START intent passed to onBind.
        service = (AudioService)((ServiceBinder)controller.get().onBind(new Intent(P + "audio.action.START"))).service.get();
        // Runs whatever the service posted during create and bind before a test begins.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Destroys the service after each test, then registers null under the cache name so a map
        // registered by one test is not left in place for the next.
        controller.destroy();
        AudioCacheService.registerCache("audio_cache.dat", null);
    }

    /**
     * Returns the ShadowApplication, which holds the bind mapping and the list of started
     * services.
     */
    private static org.robolectric.shadows.ShadowApplication shadowOf(Application application) {
        return org.robolectric.Shadows.shadowOf(application);
    }

    private String cachedPath() {
        // The file the cache test maps REMOTE to; setUp's media provider gives this path
        // CACHED_LENGTH.
        return app.getCacheDir() + "/audio/two.mp3";
    }

    /** Two asset tracks around a remote file, with the screen's asset folder. */
    private Playlist playlist(String id) {
        // Tracks 0 and 2 are the same asset and track 1 is REMOTE of type file, so only index 1
        // streams; titles are One, Two and Three.
        Playlist playlist = new Playlist.PlaylistExpander(id, "Tracks").addTracks(
                new String[]{"tone.wav", REMOTE, "tone.wav"},
                new String[]{"One", "Two", "Three"},
                new String[]{"", "", ""},
                new String[]{"asset", "file", "asset"}).build();
        // The notification's content intent targets P plus this name, as the first test checks.
        playlist.folder = "Audioplayer_1593095999_e80da06509";
        return playlist;
    }

    private void send(String action, int trackIndex) {
        // A negative trackIndex leaves TRACK_INDEX out entirely, which is how pause, stop, next
        // and previous are sent.
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (trackIndex >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        send(intent);
    }

    private void send(Intent intent) {
        // Delivers the intent as onStartCommand would receive it, then idles so posted work and
        // broadcasts finish before any assertion.
        controller.withIntent(intent).startCommand(0, ++startId);
        ShadowLooper.idleMainLooper();
    }

    private void play(Playlist playlist, int trackIndex) {
        // Sets the list and index 0 directly with autoplay off, so the track that plays is the one
        // named by the PLAY command's TRACK_INDEX.
        service.setPlaylist(playlist);
        service.trackIndex = 0;
        service.setAutoPlay(false);
        send(service.getPlayAction(), trackIndex);
    }

    /**
     * State names in broadcast order, for example Preparing then Playing for a single play.
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if ((P + "broadcast.STATE_CHANGED").equals(intent.getAction())) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    /**
     * Keeps overwriting while scanning, so the result is the latest broadcast with that action, or
     * null when none was sent.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private void playToEnd() {
        // One full LENGTH is enough to reach the end of any uncached track and trigger what
        // follows it.
        ShadowLooper.idleMainLooper(LENGTH, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsATrackOfThePlaylistWithItsTitleAndLength() {
        Playlist playlist = playlist("list");
        play(playlist, 0);

        // A single play yields exactly two state broadcasts, since the shadow prepares with no
        // delay.
        assertEquals(List.of("Preparing", "Playing"), states());
        assertEquals("One", service.getTitle());
        assertEquals(LENGTH, service.getDuration());
        assertTrue(service.isPlaying() && service.isActive() && service.hasTrack());
        // The first track is an asset, so it is not streaming.
        assertFalse(service.isStreaming());
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        assertEquals("One", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        assertNotNull(last("TRACK_CHANGED"));
        // While playing, a foreground notification shows the title and opens the player.
        Notification notification = org.robolectric.Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("One", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the Intent the PendingIntent was built from, so its component and
        // extras can be checked.
        Intent opens = org.robolectric.Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(P + "Audioplayer_1593095999_e80da06509", opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void pausesResumesAndStops() {
        play(playlist("list"), 1);
        // Five seconds of playback put the position at 5000.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        assertFalse(service.isActive());
        // Time passing while paused leaves the position at 5000.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(5000, service.getPosition());

        // The play button sends the list's current index: the paused track resumes where it was.
        send(service.getPlayAction(), 1);
        // Resuming adds the next 1000 ms to the paused 5000, giving 6000; a restart from the
        // beginning would give 1000.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(6000, service.getPosition());
        // The resume goes straight to Playing, with no second Preparing.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());

        send(service.getStopAction(), -1);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertFalse(service.hasTrack());
        // After stop, position and duration both report -1.
        assertEquals(-1, service.getPosition());
        assertEquals(-1, service.getDuration());
        assertNull(org.robolectric.Shadows.shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void nextAndPreviousMoveThroughTheList() {
        Playlist playlist = playlist("list");
        play(playlist, 0);
        // Next from index 0 lands on the remote track, which streams.
        send(service.getNextAction(), -1);
        assertEquals("Two", service.getTitle());
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying() && service.isStreaming());
        send(service.getPrevAction(), -1);
        assertEquals("One", service.getTitle());
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theNextTrackStartsAtTheEndOfOneByRepeatMode() {
        Playlist playlist = playlist("list");
        play(playlist, 0);
        // Without a repeat mode set here, the end of track 0 moves on to track 1.
        playToEnd();
        assertEquals("Two", service.getTitle());
        assertTrue(service.isPlaying());

        // ONE_TRACK replays track 1 when it ends, so the index stays at 1.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        playToEnd();
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // From the last index, ALL_TRACKS wraps round to index 0.
        play(playlist, 2);
        playToEnd();
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With OFF, the end of the last track stops playback and the final state broadcast is
        // Stopped.
        play(playlist, 2);
        playToEnd();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("Stopped", states().get(states().size() - 1));
    }

    @Test
    public void shuffledTracksEachPlayOnceARound() {
        Playlist playlist = playlist("list");
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // Starting at index 1 makes it the first entry of the shuffled round.
        play(playlist, 1);
        List<Integer> order = new ArrayList<>();
        // Six track ends cover two rounds of the three-track list; the index is recorded before
        // each end.
        for (int i = 0; i < 6; i++) {
            order.add(playlist.getCurrentIndex());
            playToEnd();
        }
        assertEquals(1, (int)order.get(0));
        // The first three indices form a permutation of 0, 1 and 2.
        assertEquals(Set.of(0, 1, 2), new HashSet<>(order.subList(0, 3)));
        // ALL_TRACKS plays the same shuffled round again.
        assertEquals(order.subList(0, 3), order.subList(3, 6));

        // Without repeat, playback stops after the round.
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        // Starting from the round's second track with repeat OFF, one end moves to the third track
        // and the next end stops playback.
        play(playlist, order.get(1));
        playToEnd();
        assertEquals((int)order.get(2), playlist.getCurrentIndex());
        playToEnd();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void seekMovesThePositionAndBroadcastsIt() {
        play(playlist("list"), 0);
        // 30000 is halfway through a LENGTH track, and the POSITION_CHANGED extra carries the same
        // value.
        service.seekTo(30000);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, service.getPosition());
        assertEquals(30000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", -1));
    }

    @Test
    public void aStateChangeBroadcastsTheStateNameAfterThePlaylistIsSet() {
        Playlist playlist = playlist("list");
        play(playlist, 0);
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
        // PLAYER_TYPE only has to be present; its value is not checked.
        assertTrue(state.hasExtra(P + "extra.PLAYER_TYPE"));
        // Every recorded broadcast saw this same playlist, so none went out before setPlaylist.
        for (Playlist atBroadcast : playlistsAtBroadcast) {
            assertSame(playlist, atBroadcast);
        }
    }

    @Test
    public void aTrackThatCannotPlayStopsWithAnError() {
        // Setting REMOTE as the data source throws, so track 1 cannot play and the ERROR message
        // has to name its title, Two.
        ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("unreachable"));
        play(playlist("list"), 1);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertTrue(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("Two"));
    }

    @Test
    public void theCachedFileIsPlayedRatherThanTheStream() {
        // Maps REMOTE to the local path and sets its flag, then makes this map's file current in
        // the cache service.
        AudioCacheMap cache = new AudioCacheMap();
        cache.setFilePath(REMOTE, cachedPath());
        cache.setFlag(REMOTE, true);
        AudioCacheService.registerCache("audio_cache.dat", cache);
        cacheService.setCurrentFile("audio_cache.dat");

        play(playlist("list"), 1);
        // CACHED_LENGTH shows that the cached path was opened, and the track counts as a local
        // file rather than a stream.
        assertEquals(CACHED_LENGTH, service.getDuration());
        assertFalse(service.isStreaming());
    }

    /**
     * The save name used by the download tests, which is also the file the manager's load intent
     * points at.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1593095999_e80da06509_playlist.json";

    /** The PLAY intent the download cache fires after a download, as the screen builds it. */
    private Intent downloadedPlayIntent(String playlistId, int trackIndex) {
        // A negative trackIndex is still put in as the extra, which the last test relies on; the
        // PendingIntent starts the manager's LOAD for PLAYLIST_FILE.
        Intent intent = new Intent(P + "audio.action.PLAY", null, app, AudioService.class);
        intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        intent.putExtra(P + "extra.PLAYER_TYPE", 0);
        intent.putExtra(P + "extra.PLAYLIST_ID", playlistId);
        intent.putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_e80da06509_PlaylistManager.getActionPrefix());
        intent.putExtra(P + "extra.TITLE", "Three");
        Intent load = Audioplayer_1593095999_e80da06509_PlaylistManager.createLoadIntent(app, PLAYLIST_FILE);
        intent.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 7, load, 0));
        return intent;
    }

    /** Runs the load the service fired through the playlist manager, as its worker would. */
    private void runPlaylistManager() {
        // The service fires the PendingIntent, so the load shows up as the last started service,
        // and the action check confirms it is the manager's LOAD.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent load = started.get(started.size() - 1);
        assertEquals(Audioplayer_1593095999_e80da06509_PlaylistManager.getActionPrefix() + "action.LOAD", load.getAction());
        Audioplayer_1593095999_e80da06509_PlaylistManager manager = Robolectric.buildService(Audioplayer_1593095999_e80da06509_PlaylistManager.class).create().get();
        // Calls onHandleIntent directly on the test thread instead of on a worker, then idles so
        // the service handles the result.
        manager.onHandleIntent(load);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDownloadedTrackPlaysOnceItsPlaylistIsLoaded() throws Exception {
        // Saves a list with the target id so that the load succeeds.
        new Playlist.PlaylistLoader(playlist(P + "Audioplayer_1593095999_e80da06509")).save(app, PLAYLIST_FILE);
        play(playlist("other"), 0);
        send(downloadedPlayIntent(P + "Audioplayer_1593095999_e80da06509", 2));
        // Until the list has loaded, the track already playing goes on.
        assertEquals("One", service.getTitle());

        runPlaylistManager();
        Playlist loaded = service.getPlaylist();
        assertEquals(P + "Audioplayer_1593095999_e80da06509", loaded.id);
        // The index 2 from the PLAY intent is applied to the loaded list.
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals("Three", service.getTitle());
        assertTrue(service.isPlaying());
        // The latest broadcast already carried the loaded list.
        assertSame(loaded, playlistsAtBroadcast.get(playlistsAtBroadcast.size() - 1));
    }

    @Test
    public void aDownloadedTrackWhosePlaylistCannotLoadGivesAnError() {
        Playlist playing = playlist("other");
        play(playing, 0);
        send(downloadedPlayIntent(P + "Audioplayer_1593095999_e80da06509", 2));
        // No saved playlist: the manager answers PLAYLIST_NOT_LOADED.
        runPlaylistManager();
        assertNotNull(last("ERROR"));
        // A list arriving later no longer takes over; the playing track goes on.
        AudioService.onPlaylistLoaded(playlist(P + "Audioplayer_1593095999_e80da06509"));
        ShadowLooper.idleMainLooper();
        assertSame(playing, service.getPlaylist());
        assertEquals("One", service.getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aStopWhileItsPlaylistLoadsDropsTheDownloadedTrack() throws Exception {
        new Playlist.PlaylistLoader(playlist(P + "Audioplayer_1593095999_e80da06509")).save(app, PLAYLIST_FILE);
        play(playlist("other"), 0);
        send(downloadedPlayIntent(P + "Audioplayer_1593095999_e80da06509", 2));
        // The stop arrives between the PLAY and the load result, so the list loaded afterwards
        // must not start the downloaded track.
        send(service.getStopAction(), -1);
        runPlaylistManager();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertFalse(service.hasTrack());
    }

    @Test
    public void aDownloadedTrackWithoutIndexPlaysTheListFromItsFirstTrack() throws Exception {
        new Playlist.PlaylistLoader(playlist(P + "Audioplayer_1593095999_e80da06509")).save(app, PLAYLIST_FILE);
        play(playlist("other"), 0);
        // The extra holds -1 itself, and after loading, playback starts at index 0.
        send(downloadedPlayIntent(P + "Audioplayer_1593095999_e80da06509", -1));
        runPlaylistManager();
        assertEquals(P + "Audioplayer_1593095999_e80da06509", service.getPlaylist().id);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
    }
}
