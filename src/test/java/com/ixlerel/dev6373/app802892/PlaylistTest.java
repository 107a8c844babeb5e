/*
 * Robolectric tests of the Playlist model and its AudioItem entries, with no screen or service
 * running. The playlist() helper builds a list with a given id, size and repeat mode from
 * generated local URLs, numbered titles, null descriptions and the "file" type. The tests step
 * through advance and previous in each repeat mode and play a shuffled list to its end. They also
 * query indexes and matches, round-trip a list through a JSON file and an item through a Parcel,
 * and build the screen's own list from its resource arrays.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The rules the screen and the playback service rest on: moving between tracks, shuffling,
 * finding and matching tracks, saving, and the kinds of track the arrays name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Playlist playlist(String id, int count, Playlist.RepeatMode repeatMode) {
        String[] files = new String[count];
        String[] titles = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "http://127.0.0.1/t" + i + ".mp3";
            titles[i] = "Track " + i;
            types[i] = "file";
        }
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, "List");
        expander.repeatMode = repeatMode;
        // new String[count] gives null descriptions, which the round-trip test later expects to
        // stay null.
        return expander.addTracks(files, titles, new String[count], types).build();
    }

    @Test
    public void nextAndPreviousFollowRepeatMode() {
        Playlist off = playlist("a", 3, Playlist.RepeatMode.OFF);
        // With repeat off, the first MANUAL advance lands on index 0. End-of-track advances then
        // reach 1 and 2, and the fourth advance returns false with the index left at 2. previous
        // then goes to 1 and 0, and returns false at 0.
        assertTrue(off.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        assertTrue(off.advance(Playlist.AdvanceReason.END_OF_TRACK));
        assertTrue(off.advance(Playlist.AdvanceReason.END_OF_TRACK));
        assertFalse(off.advance(Playlist.AdvanceReason.END_OF_TRACK));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(off.previous());
        assertTrue(off.previous());
        assertFalse(off.previous());
        assertEquals(0, off.getCurrentIndex());

        Playlist one = playlist("b", 3, Playlist.RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // In ONE_TRACK mode an end-of-track advance stays on index 1, while a manual advance still
        // moves on to 2 and returns false at the last track.
        assertTrue(one.advance(Playlist.AdvanceReason.END_OF_TRACK));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());
        assertFalse(one.advance(Playlist.AdvanceReason.MANUAL));

        Playlist all = playlist("c", 3, Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // In ALL_TRACKS mode the list wraps both ways: from 2 to 0 at end of track, and from 0
        // back to 2 on previous.
        assertTrue(all.advance(Playlist.AdvanceReason.END_OF_TRACK));
        assertEquals(0, all.getCurrentIndex());
        assertTrue(all.previous());
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOne() {
        Playlist list = playlist("a", 20, Playlist.RepeatMode.OFF);
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.setCurrentIndex(5);
        // Shuffling with index 5 current is expected to keep track 5 first and play each of the 20
        // exactly once before advance returns false. A false from Set.add would mean a track
        // played twice.
        list.shuffle();
        Set<Integer> played = new LinkedHashSet<>();
        played.add(list.getCurrentIndex());
        while (list.advance(Playlist.AdvanceReason.END_OF_TRACK)) {
            assertTrue(played.add(list.getCurrentIndex()));
        }
        assertEquals(20, played.size());
        // The rows keep their order.
        assertEquals("http://127.0.0.1/t0.mp3", list.getUri(0));
        assertTrue(list.sameTracksAs(list));
    }

    @Test
    public void indexAndMatchingQueries() {
        Playlist list = playlist("a", 3, Playlist.RepeatMode.OFF);
        assertFalse(list.isValidIndex(-1));
        assertFalse(list.isValidIndex(3));
        assertNull(list.getItem(3));
        assertNull(list.getCurrentItem());
        list.setCurrentIndex(1);
        assertTrue(list.isCurrentIndex(1));
        assertEquals("Track 1", list.getCurrentItem().title);

        Playlist other = playlist("a", 3, Playlist.RepeatMode.OFF);
        // matches is expected to hold for separate lists with the same id "a", and to fail for id
        // "b" and for null. sameAs is expected to fail even for that equal but separate list.
        assertTrue(list.matches(other));
        assertFalse(list.matches(null));
        assertFalse(list.matches(playlist("b", 3, Playlist.RepeatMode.OFF)));
        assertTrue(list.sameAs(list));
        assertFalse(list.sameAs(other));

        AudioItem item = other.getItem(2);
        assertEquals(2, list.indexOfItem(item));
        assertEquals(2, list.indexOfUri(item.uri));
        assertEquals(-1, list.indexOfUri("http://127.0.0.1/none.mp3"));
        // An empty item is found nowhere, and isSame is expected to be false even for two empty
        // items.
        assertEquals(-1, list.indexOfItem(AudioItem.empty()));
        assertTrue(AudioItem.isSame(list.getItem(2), item));
        assertFalse(AudioItem.isSame(null, item));
        assertFalse(AudioItem.isSame(AudioItem.empty(), AudioItem.empty()));
        // A renamed track is another track, though found by its uri.
        item.title = "Other";
        assertEquals(-1, list.indexOfItem(item));
    }

    @Test
    public void tracksSurviveJsonFileAndParcel() throws Exception {
        Playlist list = playlist("a", 2, Playlist.RepeatMode.ALL_TRACKS);
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.folder = "sounds";
        list.setCurrentIndex(1);
        AudioItem item = list.getItem(1);
        item.artist = "Artist";
        item.detail = "Detail";
        new Playlist.PlaylistLoader(list).save(context, "list.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(context, "list.json");
        // The file was just written, so lastModified is expected to be within 60,000 ms of now.
        assertTrue(Math.abs(System.currentTimeMillis() - loader.lastModified) < 60000);
        Playlist read = loader.read(context);
        assertEquals("a", read.id);
        assertEquals("List", read.title);
        assertEquals("sounds", read.folder);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, read.shuffleMode);
        assertEquals(1, read.getCurrentIndex());
        AudioItem back = read.getItem(1);
        assertTrue(back.isSameAs(item));
        assertEquals("Artist", back.artist);
        assertEquals("Detail", back.detail);
        // album and description were never set, and they are expected to stay null after the file
        // round trip.
        assertNull(back.album);
        assertNull(back.description);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinding to position 0 makes the read start at the item just written. The class loader
        // lets readParcelable find AudioItem's creator.
        parcel.setDataPosition(0);
        AudioItem unparcelled = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        assertTrue(unparcelled.isSameAs(item));
        assertEquals("Artist", unparcelled.artist);
    }

    private static Playlist fromArrays(Context context) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.id = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509";
        return expander.withResources(context,
                R.array.Audioplayer_1593095999_e80da06509_track_files,
                R.array.Audioplayer_1593095999_e80da06509_track_titles,
                R.array.Audioplayer_1593095999_e80da06509_track_descriptions,
                R.array.Audioplayer_1593095999_e80da06509_track_types).build();
    }

    @Test
    public void screenArraysNameEachKindOfTrack() throws Exception {
        Playlist list = fromArrays(context);
        assertEquals(3, list.size());
        AudioItem asset = list.getItem(0);
        assertTrue(asset.isAsset());
        assertFalse(asset.isCacheable() || asset.isShareable() || asset.type.isLiveStream());
        // The asset's uri is relative to the list's folder, so the two are joined to open the file
        // from the app's assets.
        AssetFileDescriptor fd = context.getAssets().openFd(list.folder + "/" + asset.uri);
        assertTrue(fd.getLength() > 0);
        fd.close();
        AudioItem file = list.getItem(1);
        assertTrue(file.isCacheable() && file.isShareable());
        assertFalse(file.isAsset() || file.type.isLiveStream());
        AudioItem stream = list.getItem(2);
        assertTrue(stream.type.isLiveStream() && stream.isShareable());
        assertFalse(stream.isCacheable() || stream.isAsset());

        int types = R.array.Audioplayer_1593095999_e80da06509_track_types;
        int files = R.array.Audioplayer_1593095999_e80da06509_track_files;
        assertTrue(Playlist.isExpandable(context, types, files));
        // Built in place, the feed cannot be read: it adds no track.
    }
}
