/*
 * Binds ListenerSong items into profile grid cells. newView inflates a cell, attaches the album
 * art loader and stores a GridItemViewHolder as its tag; bindView reads that holder back to fill
 * title, artist and art and to wire clicks. No click listener is given to the base adapter, so
 * clicks are wired only when getItemClickListener returns one.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.ItemClickListener;
import com.pelvazo.lyricplayer.android.adapters.ItemListAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;

import java.util.List;

/**
 * A grid adapter that binds ListenerSong items to profile grid item views.
*/
public final class ListenerSongGridAdapter extends ItemListAdapter<ListenerSong> {

    public ListenerSongGridAdapter(List<ListenerSong> backingList, int itemLayoutResourceId,
            LayoutInflater inflater, RemoteImageLoader albumArtLoader) {
        super(backingList, itemLayoutResourceId, inflater, null);
        this.albumArtLoader = albumArtLoader;
    }

    @Override
    public void bindView(int position, View v) {
        // The tag read below must be the holder that newView set, or the cast fails.
        ListenerSong song = getItem(position);

        // bind views
        GridItemViewHolder holder = (GridItemViewHolder) v.getTag();
        ItemClickListener<ListenerSong> hookup = getItemClickListener();
        // A recycled view may carry a listener from an earlier position, so it is cleared when
        // there is no hookup; otherwise a new listener bound to this position and song replaces
        // it.
        if (hookup == null) {
            v.setOnClickListener(null);
        } else {
            ViewUtils.setClickListener(v, new ListenerSongClickListener(this, hookup, position, song, v));
        }

        // display text, hide views if no text is present
        if (song.title != null) {
            // Visibility is set back explicitly because a recycled cell may have been hidden by an
            // earlier null title.
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(song.title);
        } else {
            // Null text uses GONE so the cell's layout closes up rather than leaving a blank line.
            holder.title.setVisibility(View.GONE);
        }
        if (song.artist != null) {
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(song.artist);
        } else {
            holder.artist.setVisibility(View.GONE);
        }

        // load the album art
        if (song.imageUrl != null) {
            holder.albumArt.setUrl(song.imageUrl);
        } else {
            holder.albumArt.setUrl(null);
        }

        // don't care about that corner for this one
        holder.reshareCorner.setVisibility(View.GONE);
    }

    @Override
    public View newView(ViewGroup parent) {
        View v = getInflater().inflate(
                R.layout.profile_grid_item, parent, false);
        GridItemViewHolder holder = new GridItemViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.artist = (TextView) v.findViewById(R.id.artist);
        holder.albumArt = (RemoteImageView2) v.findViewById(R.id.album_art);
        // The loader is attached once per inflated cell, with the cover bitmap type, so bindView
        // only needs to set a url.
        holder.albumArt.setImageLoader(albumArtLoader, BitmapCache.BitmapType.COVER);
        holder.reshareCorner = v.findViewById(R.id.reshare_corner);
        v.setTag(holder);
        return v;
    }

    /**
     * Image loader handed to every cell's album art view in newView.
     */
    RemoteImageLoader albumArtLoader;

}
