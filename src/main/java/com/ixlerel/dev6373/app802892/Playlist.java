package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A list of tracks with a current track and the repeat and shuffle modes that decide which track
 * comes next. The rows show the tracks in list order; in SHUFFLE mode they play in a shuffled
 * order that holds every track once.
 */
public class Playlist {

    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    public enum AdvanceReason {
        // The user asked for the next track.
        MANUAL,
        // The current track has played to its end.
        END_OF_TRACK
    }

    public enum PlaylistSource {
        // Built from the screen's track arrays.
        AUTOMATIC
    }

    public String id;
    public String title;
    public String key;
    public PlaylistSource source = PlaylistSource.AUTOMATIC;
    // Asset sub-folder of the ASSET tracks.
    public String folder;
    public String baseUrl;
    public String artist;
    public String album;
    public String imageUrl;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    // Never null.
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private int currentIndex = -1;
    // The shuffled play order (track indices); made by shuffle().
    private int[] order;

    Playlist() {
    }

    /**
     * Nothing to get ready: playlists hold no shared state between comparisons.
     */
    public static void prepare() {
    }

    /**
     * Whether any entry of the track arrays must be expanded (read over the network) into tracks.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        final Resources resources = context.getResources();
        final String[] trackTypes = resources.getStringArray(trackTypesResId);
        final String[] files      = resources.getStringArray(trackFilesResId);
        for (int i = 0; i < trackTypes.length && i < files.length; i++) {
            if (trackType(trackTypes[i]).isExpandable() && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    // Entries of the track_types array name the kinds in any case: "asset", "file", "stream",
    // "podcast".
    static AudioItem.TrackType trackType(String name) {
        return AudioItem.TrackType.valueOf(name.trim().toUpperCase(Locale.US));
    }

    public int size() {
        return this.items.size();
    }

    /**
     * The same logical list: the same id.
     */
    public boolean matches(Playlist other) {
        return other != null && this.id != null && this.id.equals(other.id);
    }

    /**
     * The very same playlist object.
     */
    public boolean sameAs(Object other) {
        return this == other;
    }

    /**
     * Whether both share one track list, so shuffling one shuffles the other.
     */
    public boolean sameTracksAs(Playlist other) {
        return other != null && other.items == this.items;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == this.currentIndex;
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? this.items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    public String getUri(int index) {
        final AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOfItem(AudioItem item) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        if (uri != null) {
            for (int i = 0; i < this.items.size(); i++) {
                if (uri.equals(this.items.get(i).uri)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Makes a new random play order holding every track once, starting with the current track so
     * the others all follow it.
     */
    public void shuffle() {
        final List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < this.items.size(); i++) {
            indices.add(i);
        }
        Collections.shuffle(indices);
        if (isValidIndex(this.currentIndex)) {
            indices.remove(Integer.valueOf(this.currentIndex));
            indices.add(0, this.currentIndex);
        }
        this.order = new int[indices.size()];
        for (int i = 0; i < this.order.length; i++) {
            this.order[i] = indices.get(i);
        }
    }

    /**
     * Moves to the track that follows in the play order. At the end of a track ONE_TRACK plays it
     * again; past the last track ALL_TRACKS starts over and the other modes stop. With no current
     * track the first one follows. Returns whether there is a track to play; the current index is
     * then the new track.
     */
    public boolean advance(AdvanceReason reason) {
        if (this.items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.END_OF_TRACK &&
            this.repeatMode == RepeatMode.ONE_TRACK &&
            isValidIndex(this.currentIndex)) {
            return true;
        }
        final int[] playOrder = playOrder();
        int position = positionOf(playOrder, this.currentIndex) + 1;
        if (position >= playOrder.length) {
            if (this.repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        this.currentIndex = playOrder[position];
        return true;
    }

    /**
     * Moves to the track before the current one in the play order. Before the first track
     * ALL_TRACKS goes round to the last; the other modes stay. Returns whether it moved.
     */
    public boolean previous() {
        if (this.items.isEmpty()) {
            return false;
        }
        final int[] playOrder = playOrder();
        int position = positionOf(playOrder, this.currentIndex) - 1;
        if (position < 0) {
            if (this.repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = playOrder.length - 1;
        }
        this.currentIndex = playOrder[position];
        return true;
    }

    // The track indices in play order: list order, or the shuffled order (made when missing or
    // out of date).
    private int[] playOrder() {
        if (this.shuffleMode == ShuffleMode.SHUFFLE) {
            if (this.order == null || this.order.length != this.items.size()) {
                shuffle();
            }
            return this.order;
        }
        final int[] sequence = new int[this.items.size()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    private static int positionOf(int[] playOrder, int index) {
        for (int i = 0; i < playOrder.length; i++) {
            if (playOrder[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a Playlist from the screen's track arrays: at once from resources (no network), or
     * on a worker thread with the expandable entries read and replaced by the tracks they list.
     */
    public static class PlaylistExpander {

        private enum ExpanderState {
            PENDING,
            RUNNING,
            DONE,
            FAILED
        }

        public String key;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String id;
        public String title;
        public String baseUrl;
        public String artist;
        public String album;
        public String imageUrl;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile ExpanderState state = ExpanderState.PENDING;
        private volatile boolean cancelled;
        // The feed being read, so cancel() can break off a blocked read.
        private volatile HttpURLConnection connection;

        /**
         * An empty expander for the given screen; the id is the screen's class name.
         */
        public PlaylistExpander(Context context) {
            this.id = context.getClass().getName();
        }

        public PlaylistExpander(String id, String title) {
            this.id    = id;
            this.title = title;
        }

        /**
         * Adds the tracks the four arrays name, without the network: expandable entries are
         * skipped, since they can only be read on a worker thread.
         */
        public PlaylistExpander withResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int trackTypesRes) {
            final Resources resources = context.getResources();
            final String[] files        = resources.getStringArray(filesRes);
            final String[] titles       = resources.getStringArray(titlesRes);
            final String[] descriptions = resources.getStringArray(descriptionsRes);
            final String[] trackTypes   = resources.getStringArray(trackTypesRes);
            for (int i = 0; i < files.length; i++) {
                final AudioItem.TrackType type = trackType(trackTypes[i]);
                if (!type.isExpandable()) {
                    addTrack(files[i], titles[i], descriptions[i], type);
                }
            }
            this.state = ExpanderState.DONE;
            return this;
        }

        /**
         * Adds the tracks the four arrays name, reading each expandable entry (a podcast feed
         * URL) over HTTP and adding the episodes it lists. Runs on a worker thread; a failed read
         * fails the whole expansion, and cancel() stops it.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            this.state = ExpanderState.RUNNING;
            try {
                for (int i = 0; i < files.length && !this.cancelled; i++) {
                    final AudioItem.TrackType type = trackType(trackTypes[i]);
                    if (type.isExpandable()) {
                        readFeed(files[i], titles[i]);
                    }
                    else {
                        addTrack(files[i], titles[i], descriptions[i], type);
                    }
                }
                this.state = ExpanderState.DONE;
            }
            catch (IOException | XmlPullParserException e) {
                if (!this.cancelled) {
                    e.printStackTrace();
                }
                this.state = ExpanderState.FAILED;
            }
            catch (RuntimeException e) {
                // The JDK's connection is not safe to disconnect from another thread: a request
                // that cancel() breaks off can end in a NullPointerException instead.
                if (!this.cancelled) {
                    throw e;
                }
                this.state = ExpanderState.FAILED;
            }
            return this;
        }

        /**
         * The playlist, or null if the expansion failed or was cancelled.
         */
        public Playlist build() {
            if (this.cancelled || this.state == ExpanderState.FAILED) {
                return null;
            }
            final Playlist playlist = new Playlist();
            playlist.id          = this.id;
            playlist.title       = this.title;
            playlist.key         = this.key;
            playlist.source      = this.source;
            // The screen's assets live in a folder named after the screen's class.
            playlist.folder      = this.id != null ? this.id.substring(this.id.lastIndexOf('.') + 1) : null;
            playlist.baseUrl     = this.baseUrl;
            playlist.artist      = this.artist;
            playlist.album       = this.album;
            playlist.imageUrl    = this.imageUrl;
            playlist.shuffleMode = this.shuffleMode;
            playlist.repeatMode  = this.repeatMode;
            playlist.items.addAll(this.items);
            return playlist;
        }

        public boolean isPending() {
            return this.state == ExpanderState.PENDING;
        }

        public boolean isRunning() {
            return this.state == ExpanderState.RUNNING;
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        /**
         * Stops a running expansion; called from another thread than the one expanding.
         */
        public void cancel() {
            this.cancelled = true;
            final HttpURLConnection feed = this.connection;
            if (feed != null) {
                feed.disconnect();
            }
        }

        private AudioItem addTrack(String uri, String title, String description, AudioItem.TrackType type) {
            final AudioItem item = new AudioItem(uri, title, description, type);
            item.artist = this.artist;
            item.album  = this.album;
            this.items.add(item);
            return item;
        }

        // Reads an RSS feed and adds each item's enclosure as a remote file; the entry's title
        // stands for the album when the expander names none.
        private void readFeed(String feedUrl, String feedTitle) throws IOException, XmlPullParserException {
            final URL url = new URL(feedUrl);
            final HttpURLConnection feed = (HttpURLConnection)url.openConnection();
            this.connection = feed;
            try {
                if (this.cancelled) {
                    return;
                }
                final InputStream in = feed.getInputStream();
                final XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                boolean inItem = false;
                String itemTitle = null;
                String itemDescription = null;
                String enclosure = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT && !this.cancelled) {
                    if (event == XmlPullParser.START_TAG) {
                        final String name = parser.getName();
                        if ("item".equals(name)) {
                            inItem = true;
                            itemTitle = itemDescription = enclosure = null;
                        }
                        else if (inItem && "title".equals(name)) {
                            itemTitle = parser.nextText();
                        }
                        else if (inItem && "description".equals(name)) {
                            itemDescription = parser.nextText();
                        }
                        else if (inItem && "enclosure".equals(name)) {
                            enclosure = parser.getAttributeValue(null, "url");
                        }
                    }
                    else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                        inItem = false;
                        if (enclosure != null) {
                            final AudioItem item = addTrack(new URL(url, enclosure).toString(), itemTitle, itemDescription, AudioItem.TrackType.FILE);
                            if (item.album == null) {
                                item.album = feedTitle;
                            }
                        }
                    }
                    event = parser.next();
                }
            }
            finally {
                this.connection = null;
                feed.disconnect();
            }
        }
    }

    /**
     * Saves a playlist as JSON in the app's private files and reads it back.
     */
    public static class PlaylistLoader {

        public enum LoaderState {
            IDLE,
            CONNECTING,
            READING,
            DONE,
            FAILED,
            CANCELLED
        }

        // Modification time of the opened file, in ms since the epoch.
        public long lastModified;
        // Written from other threads to cancel; read() polls it.
        public volatile LoaderState state = LoaderState.IDLE;

        private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoaderState> STATE =
            AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoaderState.class, "state");

        private final Playlist playlist;
        private File file;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return this.state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return this.state == LoaderState.FAILED;
        }

        public boolean isConnecting() {
            return this.state == LoaderState.CONNECTING;
        }

        public boolean isReading() {
            return this.state == LoaderState.READING;
        }

        /**
         * Finds the saved file and takes its modification time; FileNotFoundException if there is
         * none.
         */
        public void open(Context context, String fileName) throws IOException {
            this.state = LoaderState.CONNECTING;
            this.file = context.getFileStreamPath(fileName);
            if (!this.file.isFile()) {
                this.state = LoaderState.FAILED;
                throw new FileNotFoundException(this.file.getPath());
            }
            this.lastModified = this.file.lastModified();
        }

        /**
         * Reads the opened file; null if cancelled meanwhile.
         */
        public Playlist read(Context context) throws IOException {
            LoaderState current;
            do {
                current = this.state;
                if (current == LoaderState.CANCELLED) {
                    return null;
                }
            } while (!STATE.compareAndSet(this, current, LoaderState.READING));
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final InputStream in = new FileInputStream(this.file);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (this.isCancelled()) {
                        return null;
                    }
                    bytes.write(buffer, 0, count);
                }
            }
            finally {
                in.close();
            }
            try {
                final Playlist playlist = fromJson(new JSONObject(bytes.toString("UTF-8")));
                this.state = LoaderState.DONE;
                return playlist;
            }
            catch (JSONException | IllegalArgumentException e) {
                this.state = LoaderState.FAILED;
                throw new IOException("Bad playlist file " + this.file.getName(), e);
            }
        }

        /**
         * Writes the playlist given to the constructor.
         */
        public void save(Context context, String fileName) throws IOException {
            final byte[] json;
            try {
                json = toJson(this.playlist).toString().getBytes("UTF-8");
            }
            catch (JSONException e) {
                this.state = LoaderState.FAILED;
                throw new IOException(e);
            }
            final FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json);
            }
            finally {
                out.close();
            }
            this.state = LoaderState.DONE;
        }

        private static JSONObject toJson(Playlist playlist) throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("id", playlist.id);
            json.put("title", playlist.title);
            json.put("key", playlist.key);
            json.put("source", playlist.source != null ? playlist.source.name() : null);
            json.put("folder", playlist.folder);
            json.put("baseUrl", playlist.baseUrl);
            json.put("artist", playlist.artist);
            json.put("album", playlist.album);
            json.put("imageUrl", playlist.imageUrl);
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("currentIndex", playlist.currentIndex);
            final JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                final JSONObject track = new JSONObject();
                track.put("title", item.title);
                track.put("artist", item.artist);
                track.put("album", item.album);
                track.put("detail", item.detail);
                track.put("description", item.description);
                track.put("uri", item.uri);
                track.put("type", item.type.name());
                tracks.put(track);
            }
            json.put("tracks", tracks);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            final Playlist playlist = new Playlist();
            playlist.id       = string(json, "id");
            playlist.title    = string(json, "title");
            playlist.key      = string(json, "key");
            final String source = string(json, "source");
            playlist.source   = source != null ? PlaylistSource.valueOf(source) : null;
            playlist.folder   = string(json, "folder");
            playlist.baseUrl  = string(json, "baseUrl");
            playlist.artist   = string(json, "artist");
            playlist.album    = string(json, "album");
            playlist.imageUrl = string(json, "imageUrl");
            playlist.repeatMode   = RepeatMode.valueOf(json.getString("repeatMode"));
            playlist.shuffleMode  = ShuffleMode.valueOf(json.getString("shuffleMode"));
            final JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                final JSONObject track = tracks.getJSONObject(i);
                final AudioItem item = new AudioItem(string(track, "uri"),
                                                     string(track, "title"),
                                                     string(track, "description"),
                                                     AudioItem.TrackType.valueOf(track.getString("type")));
                item.artist = string(track, "artist");
                item.album  = string(track, "album");
                item.detail = string(track, "detail");
                playlist.items.add(item);
            }
            playlist.currentIndex = json.optInt("currentIndex", -1);
            return playlist;
        }

        // Absent keys stand for null values (JSONObject.put drops a null).
        private static String string(JSONObject json, String name) throws JSONException {
            return json.isNull(name) ? null : json.getString(name);
        }
    }
}
