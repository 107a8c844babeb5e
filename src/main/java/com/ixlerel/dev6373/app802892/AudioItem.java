package com.ixlerel.dev6373.app802892;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset name (in the playlist's folder) or a URL, as its
 * type says. Parcelable so the screen can keep it in its saved state and hand it to services.
 */
public class AudioItem implements Parcelable {

    /**
     * The kinds of track named by the screen's track_types array.
     */
    public enum TrackType {
        // A file packaged in the app's assets, under the playlist's folder.
        ASSET,
        // A remote audio file, played over the network or from the download cache.
        FILE,
        // A live stream: no end and no length, never downloaded.
        STREAM,
        // A podcast feed: the expander reads it and adds the episodes it lists.
        PODCAST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        public boolean isExpandable() {
            return this == PODCAST;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.FILE);

    public String title;
    public String artist;
    public String album;
    public String detail;
    public String description;
    public String uri;
    // Never null.
    public TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri         = uri;
        this.title       = title;
        this.description = description;
        this.type        = type;
    }

    protected AudioItem(Parcel in) {
        this.title       = in.readString();
        this.artist      = in.readString();
        this.album       = in.readString();
        this.detail      = in.readString();
        this.description = in.readString();
        this.uri         = in.readString();
        this.type        = TrackType.valueOf(in.readString());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * A stand-in that matches no real track.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: false when the first item is null.
     */
    public static boolean isSame(AudioItem item, AudioItem other) {
        return item != null && item.isSameAs(other);
    }

    /**
     * The same track: same uri, type and title. Items without a uri match nothing.
     */
    public boolean isSameAs(AudioItem other) {
        if (other == null || this.uri == null) {
            return false;
        }
        return this.uri.equals(other.uri) &&
               this.type == other.type &&
               (this.title == null ? other.title == null : this.title.equals(other.title));
    }

    public boolean isAsset() {
        return this.type == TrackType.ASSET;
    }

    /**
     * The asset's path: its uri under the playlist's asset folder, when there is one.
     */
    public String assetPath(String folder) {
        return folder != null && folder.length() > 0 ? folder + "/" + this.uri : this.uri;
    }

    /**
     * Remote files may be downloaded into the audio cache; assets and live streams may not.
     */
    public boolean isCacheable() {
        return this.type == TrackType.FILE;
    }

    /**
     * Only a network uri means anything to whoever receives shared text.
     */
    public boolean isShareable() {
        return this.type == TrackType.FILE || this.type == TrackType.STREAM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.detail);
        dest.writeString(this.description);
        dest.writeString(this.uri);
        dest.writeString(this.type.name());
    }
}
