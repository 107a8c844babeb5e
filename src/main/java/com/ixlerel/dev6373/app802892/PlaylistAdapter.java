/*
 * Binds a Playlist's tracks into RecyclerView rows for a track list screen. The playlist and the
 * TrackInfoLoader can each be swapped through a setter, and each swap rebinds every row. Binding
 * reads three things: the row's track, whether its position is the playlist's current index, and
 * the playlist's playback state. The status icon shows the playback state on the current row and
 * falls back to the loader's cache state. The click and context menu listeners are fixed once,
 * when each row's view is created.
 */
package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a playlist: each track's title and description, the current track marked with its
 * playback state. A tap reports the row's position to the ItemClickListener; a long press opens
 * the context menu that the ContextMenuListener builds for that position, whose selection comes
 * back to the activity's onContextItemSelected.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
    private final Context context;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutResId;
    /**
     * May be null; getItemCount then returns 0, so RecyclerView never binds a row and
     * onBindViewHolder can use it without a null check.
     */
    private Playlist playlist;
    private TrackInfoLoader trackInfoLoader;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        final ImageView stateView;

        RowHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.playlist_row_title);
            this.descriptionView = (TextView)itemView.findViewById(R.id.playlist_row_description);
            this.stateView = (ImageView)itemView.findViewById(R.id.playlist_row_state);
        }
    }

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener, ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutResId) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // A new playlist can differ in size and current index, so every row is rebound, not just
        // the changed ones.
        this.notifyDataSetChanged();
    }

    /** The audio cache the rows read their download state from; null shows none. */
    public void setTrackInfoLoader(TrackInfoLoader trackInfoLoader) {
        this.trackInfoLoader = trackInfoLoader;
        this.notifyDataSetChanged();
    }

    /** The track at the position, or null when there is none. */
    public AudioItem getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(this.context).inflate(this.rowLayoutResId, parent, false);
        final RowHolder holder = new RowHolder(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PlaylistAdapter.this.itemClickListener != null) {
                    // The position is read at click time, because a recycled holder can move
                    // between positions after it is created. During removal it can be
                    // RecyclerView.NO_POSITION (-1), which is passed on unchecked.
                    PlaylistAdapter.this.itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (PlaylistAdapter.this.contextMenuListener != null) {
                    // This reads the position when the menu opens, for the same reason as the
                    // click handler.
                    PlaylistAdapter.this.contextMenuListener.onCreateContextMenu(menu, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = this.getItem(position);
        String title = item != null ? item.title : null;
        String description = item != null ? item.description : null;
        boolean current = this.playlist.isCurrentIndex(position);
        if (holder.titleView != null) {
            holder.titleView.setText(title);
            // The typeface is set on every bind, not only for the current row, because a recycled
            // view keeps the bold style from its last use.
            holder.titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (holder.descriptionView != null) {
            holder.descriptionView.setText(description);
            // An empty or null description hides the view entirely, so a title-only row takes no
            // space for it.
            holder.descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        }
        if (holder.stateView != null) {
            // The playback icon takes precedence on the current row. Stopped gives 0 and falls
            // through to the cache icon, so a stopped current track that is fully downloaded shows
            // the download-done sign.
            int icon = current ? stateIcon(this.playlist.playbackState) : 0;
            if (icon == 0 && item != null) {
                icon = this.cacheIcon(item.uri);
            }
            holder.stateView.setImageResource(icon);
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether a row
            // has an icon or not.
            holder.stateView.setVisibility(icon != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Other rows show their download: in progress, or its file cached. */
    private int cacheIcon(String uri) {
        // getCacheItem is only reached once hasItem has confirmed the uri is known, so its result
        // is dereferenced without a check.
        if (this.trackInfoLoader == null || !this.trackInfoLoader.hasItem(uri)) {
            return 0;
        }
        // A cached file wins over any queue state, so a finished download shows done even if its
        // entry still reports a state.
        if (this.trackInfoLoader.hasCachedFile(uri)) {
            return android.R.drawable.stat_sys_download_done;
        }
        CacheItem.CacheState state = this.trackInfoLoader.getCacheItem(uri).state;
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING ? android.R.drawable.stat_sys_download : 0;
    }

    /** Playing and preparing show the play sign, paused the pause sign, stopped none. */
    private static int stateIcon(AudioService.PlaybackState state) {
        // Preparing falls through to Playing, so a track still loading already shows the play
        // sign.
        switch (state) {
            case Preparing:
            case Playing:
                return android.R.drawable.ic_media_play;
            case Paused:
                return android.R.drawable.ic_media_pause;
            default:
                return 0;
        }
    }
}
