/*
 * Robolectric tests of the playlist adapter inside a bare host activity that is itself the click
 * and context menu listener and records each call it receives. setUp builds a three-track playlist
 * from arrays, binds it to the host's RecyclerView through the adapter, and idles the main looper
 * so rows exist before any test looks them up by adapter position. The tests then change the
 * playlist's current index and playback state, notify the adapter and idle again before checking
 * the state icon on each row. Other tests cover clicks, long presses with their context menu, and
 * swapping in a null playlist.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    /** Hosts the list the way the player screen does: it listens to the rows itself. */
    public static class Host extends Activity
            implements PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
        RecyclerView list;
        /**
         * The -1 start values mean "not called yet", since every real adapter position is 0 or
         * more.
         */
        int clicked = -1;
        int menuFor = -1;
        MenuItem selected;

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            setContentView(list);
        }

        @Override
        public void onItemClick(int position) {
            clicked = position;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, int position) {
            menuFor = position;
            // Group 6 with the row position as item id lets the tap test check that the chosen
            // item reaches onContextItemSelected with both values unchanged.
            menu.add(6, position, 0, "info");
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            selected = item;
            return true;
        }
    }

    private Host host;
    private Playlist playlist;
    private PlaylistAdapter adapter;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Host.class);
        // The second description is empty, and the first test expects that to hide the description
        // view on row 1.
        playlist = new Playlist.PlaylistExpander(host).addTracks(
                new String[] {"one.mp3", "two.mp3", "three.mp3"},
                new String[] {"One", "Two", "Three"},
                new String[] {"First", "", "Third"},
                new String[] {"file", "file", "file"}).build();
        adapter = new PlaylistAdapter(host, host, host, playlist,
                R.layout.audio_list_row_audioplayer_1593095999_e80da06509);
        host.list.setAdapter(adapter);
        // Idling runs the RecyclerView's layout pass, so the view holders exist before row() asks
        // for them.
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null when no holder is bound at that position, so
        // this throws NullPointerException there.
        return host.list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the resource id the visible state drawable was made from, or 0 when the state view
     * is not visible. Android resource ids are never 0, so 0 also stands for "no icon".
     */
    private int stateIcon(int position) {
        ImageView state = row(position).findViewById(R.id.playlist_row_state);
        return state.getVisibility() == View.VISIBLE
                ? Shadows.shadowOf(state.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void rowsShowTracksAndMarkCurrentTrackState() {
        assertEquals(3, host.list.getChildCount());
        assertEquals("Two", ((TextView) row(1).findViewById(R.id.playlist_row_title)).getText().toString());
        assertEquals("Third", ((TextView) row(2).findViewById(R.id.playlist_row_description)).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.playlist_row_description).getVisibility());
        assertEquals(0, stateIcon(0));

        // The adapter is not told about changes to the playlist itself; notifyDataSetChanged
        // followed by an idle rebinds the rows. With index 1 current, Playing shows the play icon
        // on row 1 only, Paused shows the pause icon, and Stopped shows none.
        playlist.setCurrentIndex(1);
        playlist.playbackState = AudioService.PlaybackState.Playing;
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(android.R.drawable.ic_media_play, stateIcon(1));
        assertEquals(0, stateIcon(0));

        playlist.playbackState = AudioService.PlaybackState.Paused;
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(android.R.drawable.ic_media_pause, stateIcon(1));

        playlist.playbackState = AudioService.PlaybackState.Stopped;
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stateIcon(1));
    }

    @Test
    public void tapAndLongPressReportTheirPosition() {
        row(2).performClick();
        assertEquals(2, host.clicked);

        row(1).performLongClick();
        assertEquals(1, host.menuFor);
        // The long press shows the context menu as an AlertDialog. Clicking list item 0, the
        // "info" item the host added, is expected to reach onContextItemSelected.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Shadows.shadowOf(items).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(6, host.selected.getGroupId());
        assertEquals(1, host.selected.getItemId());
    }

    @Test
    public void swappedOrMissingPlaylistGivesItsRows() {
        assertSame(playlist.getItem(2), adapter.getItem(2));
        // Position 3 is one past the last of three tracks, so the adapter is expected to return
        // null rather than throw.
        assertNull(adapter.getItem(3));
        // A null playlist is expected to remove every row and to give null for any position.
        adapter.setPlaylist(null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, host.list.getChildCount());
        assertNull(adapter.getItem(0));
    }
}
