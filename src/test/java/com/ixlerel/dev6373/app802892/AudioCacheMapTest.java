/*
 * Robolectric tests of AudioCacheMap's observable behaviour. They cover entries created by state
 * changes and which setters notify the status listener. They check least-recently-used eviction
 * with deletion of the evicted file, merging another map in as a copy, and a save/load round trip
 * of the index, including a cancelled save. They also check that file paths in the cache directory
 * are stable per uri.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stateChangesMakeEntriesAndTellTheListener() {
        AudioCacheMap map = new AudioCacheMap();
        List<String> told = new ArrayList<>();
        // Records each notification as "key STATE" so the test can check which setters report
        // changes.
        map.statusListener = (key, state) -> told.add(key + " " + state);

        // An unknown key has no state, but getItem still answers with an item in state NONE.
        assertNull(map.getState("u1"));
        assertEquals(CacheItem.CacheState.NONE, map.getItem("u1").state);
        map.setState("u1", CacheItem.CacheState.QUEUED);
        assertTrue(map.containsItem("u1"));
        map.setFilePath("u1", "/cache/abc.mp3");
        // A path alone does not count as a cached file; hasFile also needs the flag.
        assertFalse("not flagged yet", map.hasFile("u1"));
        map.setFlag("u1", true);
        map.setSize("u1", 5);
        map.setSizeAndState("u1", 7, CacheItem.CacheState.PLAYING);

        assertTrue(map.hasFile("u1"));
        assertEquals("abc.mp3", map.getFileName("u1"));
        CacheItem item = map.getItem("u1");
        assertEquals("u1", item.fileName);
        assertEquals(CacheItem.CacheState.PLAYING, item.state);
        assertEquals(7, item.size);
        assertTrue(item.flagged);
        // Only setState and setSizeAndState notify. setFilePath, setFlag and setSize change the
        // entry silently.
        assertEquals(List.of("u1 QUEUED", "u1 PLAYING"), told);
        // Unknown keys give "" for path and name, never null.
        assertEquals("", map.getFilePath("u2"));
        assertEquals("", map.getFileName("u2"));
    }

    @Test
    public void overCapacityTheLeastRecentlyUsedEntryAndItsFileGo() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Capacity 2, with a callback that records the uri, path and result of each file deletion
        // on eviction.
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, result) -> deleted.add(uri + " " + path + " " + result));
        File a = new File(app.getCacheDir(), "a.mp3");
        Files.write(a.toPath(), new byte[]{1});
        map.setFilePath("a", a.getPath());
        map.setFlag("a", true);
        map.setState("b", CacheItem.CacheState.DOWNLOADED);
        // The third entry pushes out "a", the least recently used, and its file is deleted with
        // result true.
        map.setState("c", CacheItem.CacheState.QUEUED);

        assertFalse(map.containsItem("a"));
        assertFalse(a.exists());
        assertEquals(List.of("a " + a.getPath() + " true"), deleted);

        // Reading "b" makes "c" the oldest, so adding "d" evicts "c". "c" had no file, so the
        // deletion callback is not called again.
        map.getItem("b");
        map.setState("d", CacheItem.CacheState.QUEUED);
        assertTrue("recently used", map.containsItem("b"));
        assertFalse(map.containsItem("c"));
        assertEquals("c had no file", 1, deleted.size());
    }

    @Test
    public void mergeFromLetsTheOtherMapWin() {
        AudioCacheMap map = new AudioCacheMap();
        map.setState("both", CacheItem.CacheState.QUEUED);
        map.setState("mine", CacheItem.CacheState.DOWNLOADED);
        AudioCacheMap other = new AudioCacheMap();
        other.setState("both", CacheItem.CacheState.CANCELLED);
        other.setState("theirs", CacheItem.CacheState.ERROR);

        map.mergeFrom(other);
        assertEquals(CacheItem.CacheState.CANCELLED, map.getState("both"));
        assertEquals(CacheItem.CacheState.DOWNLOADED, map.getState("mine"));
        assertEquals(CacheItem.CacheState.ERROR, map.getState("theirs"));
        // Changing the other map after the merge must not reach this one.
        other.setState("theirs", CacheItem.CacheState.NONE);
        assertEquals("copied, not shared", CacheItem.CacheState.ERROR, map.getState("theirs"));
    }

    @Test
    public void savedFileLoadsBackAndACancelledSaveKeepsTheOldFile() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        // The key keeps its query string through save and load.
        map.putPath("http://host/a.mp3?x=1", "/cache/a.mp3");
        map.setPinned("http://host/a.mp3?x=1", true);
        map.setSizeAndState("http://host/a.mp3?x=1", 42, CacheItem.CacheState.DOWNLOADED);
        map.setState("http://host/b.mp3", CacheItem.CacheState.QUEUED);
        map.save(app, "index.dat", new CancelSignalImpl());

        AudioCacheMap loaded = new AudioCacheMap();
        loaded.load(app, "index.dat", new CancelSignalImpl());
        CacheItem a = loaded.getItem("http://host/a.mp3?x=1");
        assertEquals("/cache/a.mp3", a.filePath);
        assertTrue(a.flagged);
        assertEquals(42, a.size);
        assertEquals(CacheItem.CacheState.DOWNLOADED, a.state);
        assertEquals(CacheItem.CacheState.QUEUED, loaded.getState("http://host/b.mp3"));

        // A save whose signal is already cancelled must leave the earlier index file as it was,
        // with no other file left in the files directory.
        CancelSignal cancel = new CancelSignalImpl();
        cancel.cancel();
        new AudioCacheMap().save(app, "index.dat", cancel);
        AudioCacheMap again = new AudioCacheMap();
        // load also accepts a null cancel signal.
        again.load(app, "index.dat", null);
        assertTrue(again.hasFile("http://host/a.mp3?x=1"));
        assertEquals(List.of("index.dat"), List.of(app.getFilesDir().list()));

        try {
            // A missing index file is reported as FileNotFoundException, not as an empty map.
            new AudioCacheMap().load(app, "missing.dat", null);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void eachUriGetsItsOwnPathInTheCacheDirectory() {
        AudioCacheMap map = new AudioCacheMap();
        // Same file name on two hosts gives two paths. The query does not end up in the ".mp3"
        // extension, and the same uri always maps to the same path.
        String a = map.createFilePath("http://one/ep/audio.mp3?t=1");
        String b = map.createFilePath("http://two/ep/audio.mp3");
        assertTrue(a.startsWith(map.getCacheDirectory() + "/"));
        assertTrue(a.endsWith(".mp3"));
        assertFalse(a.equals(b));
        assertEquals(a, map.createFilePath("http://one/ep/audio.mp3?t=1"));
    }
}
