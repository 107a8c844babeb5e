package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The index of the audio cache: one CacheItem per track URI. Its methods are synchronized, as the
 * loader, saver and updater services use maps on their worker threads while the cache service
 * changes the current one on the main thread. Listeners are called outside the lock.
 *
 * The map holds at most maxSize entries; adding one more drops the least recently used entry and
 * deletes its cached file, which the DeleteListener is told of.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String fromUri, String filePath, boolean result);
    }

    /**
     * The shared "no map" value.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static final int FILE_VERSION = 1;
    private static final String CACHE_DIRECTORY = "Android/data/com.ixlerel.dev6373.app802892/files/AudioCache";

    public volatile DeleteListener deleteListener;
    public volatile TrackInfoLoader.StatusListener statusListener;

    private final int maxSize;
    private final LinkedHashMap<String, CacheItem> items;
    private final List<CacheItem> evicted = new ArrayList<>();

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() > AudioCacheMap.this.maxSize) {
                    evicted.add(eldest.getValue());
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns the entry for the key, made (state NONE) when absent. Called under the lock.
     */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item;
    }

    /**
     * Deletes the files of entries dropped for room and tells the delete listener. Called outside
     * the lock.
     */
    private void deleteEvicted() {
        List<CacheItem> dropped;
        synchronized (this) {
            if (evicted.isEmpty()) {
                return;
            }
            dropped = new ArrayList<>(evicted);
            evicted.clear();
        }
        for (CacheItem item : dropped) {
            if (item.flagged && item.filePath.length() > 0) {
                boolean result = new File(item.filePath).delete();
                DeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onDeleted(item.fileName, item.filePath, result);
                }
            }
        }
    }

    /**
     * Copies of the entries, taken under the lock, for work done outside it.
     */
    private synchronized List<CacheItem> copyItems() {
        List<CacheItem> copies = new ArrayList<>();
        for (CacheItem item : items.values()) {
            copies.add(new CacheItem(item));
        }
        return copies;
    }

    private void notifyStatus(String key, CacheItem.CacheState state) {
        deleteEvicted();
        TrackInfoLoader.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    /**
     * Copies every entry of other into this map; other's entries replace this map's for the same
     * key.
     */
    public void mergeFrom(AudioCacheMap other) {
        List<CacheItem> copies = other.copyItems();
        synchronized (this) {
            for (CacheItem item : copies) {
                items.put(item.fileName, item);
            }
        }
        deleteEvicted();
    }

    public void setSize(String key, int bytes) {
        synchronized (this) {
            obtain(key).size = bytes;
        }
        deleteEvicted();
    }

    public void setSizeAndState(String key, int bytes, CacheItem.CacheState state) {
        synchronized (this) {
            CacheItem item = obtain(key);
            item.size = bytes;
            item.state = state;
        }
        notifyStatus(key, state);
    }

    /**
     * Sets the state, making the entry when absent, and tells the status listener.
     */
    public void setState(String key, CacheItem.CacheState state) {
        synchronized (this) {
            obtain(key).state = state;
        }
        notifyStatus(key, state);
    }

    /**
     * Returns null when there is no entry for the key.
     */
    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : null;
    }

    /**
     * Marks the entry's file as cached (true) or not (false).
     */
    public void setFlag(String key, boolean flag) {
        synchronized (this) {
            obtain(key).flagged = flag;
        }
        deleteEvicted();
    }

    public void setPinned(String key, boolean pinned) {
        setFlag(key, pinned);
    }

    public synchronized boolean containsItem(String key) {
        return items.containsKey(key);
    }

    /**
     * Returns a copy of the entry, or CacheItem.empty() when there is none.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? new CacheItem(item) : CacheItem.empty();
    }

    /**
     * Whether the entry records a cached file: flagged, with a path.
     */
    public synchronized boolean hasFile(String key) {
        CacheItem item = items.get(key);
        return item != null && item.flagged && item.filePath.length() > 0;
    }

    /**
     * Returns "" when no path is recorded.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.filePath : "";
    }

    /**
     * The last segment of the recorded path, or "".
     */
    public String getFileName(String key) {
        String path = getFilePath(key);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setFilePath(String key, String path) {
        synchronized (this) {
            obtain(key).filePath = path != null ? path : "";
        }
        deleteEvicted();
    }

    public void putPath(String key, String path) {
        setFilePath(key, path);
    }

    /**
     * The path a download of the URI is saved to: the MD5 of the URI, with the URI's file
     * extension, in the cache directory. Each URI has its own name.
     */
    public String createFilePath(String key) {
        String name;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            name = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            name = Integer.toHexString(key.hashCode());
        }
        String path = key;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        if (dot >= 0 && segment.length() - dot <= 6 && segment.substring(dot + 1).matches("[A-Za-z0-9]+")) {
            name += segment.substring(dot);
        }
        return new File(getCacheDirectory(), name).getAbsolutePath();
    }

    /**
     * The app's own directory on the device's shared storage, where downloads are kept.
     */
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), CACHE_DIRECTORY).getAbsolutePath();
    }

    /**
     * Reads the entries saved in the app-private file fileName into this map; a loaded entry
     * replaces one of the same key. Throws FileNotFoundException when there is no such file.
     * When cancelled, the map is left unchanged.
     */
    public void load(Context context, String fileName, CancelSignal cancel) throws IOException {
        File file = context.getFileStreamPath(fileName);
        List<CacheItem> loaded = new ArrayList<>();
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != FILE_VERSION) {
                throw new IOException("Unknown cache file version: " + fileName);
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                if (cancel != null && cancel.isCancelled()) {
                    return;
                }
                CacheItem item = new CacheItem(in.readUTF());
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.flagged = in.readBoolean();
                item.size = in.readInt();
                item.filePath = in.readUTF();
                loaded.add(item);
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Unknown cache state in " + fileName, e);
        } finally {
            in.close();
        }
        synchronized (this) {
            for (CacheItem item : loaded) {
                items.put(item.fileName, item);
            }
        }
        deleteEvicted();
    }

    /**
     * Writes the entries to the app-private file fileName, through a temporary file that replaces
     * it only when complete. When cancelled or failed, the file is left as it was.
     */
    public void save(Context context, String fileName, CancelSignal cancel) throws IOException {
        List<CacheItem> copies = copyItems();
        File file = context.getFileStreamPath(fileName);
        File temp = new File(file.getPath() + ".tmp");
        boolean done = false;
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
        try {
            out.writeInt(FILE_VERSION);
            out.writeInt(copies.size());
            for (CacheItem item : copies) {
                if (cancel != null && cancel.isCancelled()) {
                    return;
                }
                out.writeUTF(item.fileName);
                out.writeUTF(item.state.name());
                out.writeBoolean(item.flagged);
                out.writeInt(item.size);
                out.writeUTF(item.filePath);
            }
            if (cancel != null && cancel.isCancelled()) {
                return;
            }
            out.close();
            if (!temp.renameTo(file)) {
                throw new IOException("Unable to write " + file);
            }
            done = true;
        } finally {
            if (!done) {
                out.close();
                temp.delete();
            }
        }
    }
}
