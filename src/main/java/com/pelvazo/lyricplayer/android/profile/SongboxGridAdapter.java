/*
 * Binds songbox items into profile grid cells that share the layout and view holder used for
 * listener songs. newView inflates the cell, attaches the album art loader and tags the holder;
 * bindView fills title, artist and art, wires clicks when a listener exists, and shows a reshare
 * corner for items reshared by someone other than the songbox owner.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.ItemClickListener;
import com.pelvazo.lyricplayer.android.adapters.ItemListAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;

import java.util.List;

public final class SongboxGridAdapter  extends ItemListAdapter<SongboxListItemInfo> {

    public SongboxGridAdapter(
            List<SongboxListItemInfo> backingList, int itemLayoutResourceId,
            LayoutInflater inflater, ItemClickListener<SongboxListItemInfo> listener,
            RemoteImageLoader albumArtLoader) {
        super(backingList, itemLayoutResourceId, inflater, listener);
        this.albumArtLoader = albumArtLoader;
    }

    @Override
    public void bindView(int position, View v) {
        GridItemViewHolder holder = (GridItemViewHolder) v.getTag();

        // bind views
        ItemClickListener<SongboxListItemInfo> hookup = getItemClickListener();
        SongboxListItemInfo song = getItem(position);

        // No listener is set when there is no hookup; unlike the listener-song adapter, the view's
        // existing listener is not cleared.
        if (hookup != null) {
            ViewUtils.setClickListener(v, new SongboxClickListener(this, hookup, position,
                    song, v));
        }

        // A null title or artist hides its view; a non-null one restores visibility, since a
        // recycled cell may have hidden it.
        String title = song.getTitle();
        if (title != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        String artist = song.getArtist();
        if (artist != null) {
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(artist);
        } else {
            holder.artist.setVisibility(View.GONE);
        }

        String imgUrl = song.getImageUrl();
        if (imgUrl != null) {
            holder.albumArt.setUrl(imgUrl);
        } else {
            holder.albumArt.setUrl(null);
        }

        // show reshare corner if needed
        int resharerIconVisibility = View.GONE;
        UserId songboxOwnerId = song.getSongboxOwnerId();
        if (songboxOwnerId != null) {
            CommentUser resharer = song.getResharer();
            if (resharer != null) {
                String resharerId = resharer.getUserId();
                // The corner shows only when owner id and resharer are both present and the ids
                // differ; for example owner "u1" with resharer "u2" shows it, while a resharer
                // whose id equals the owner's value does not.
                if (!AndroidUtils.equalsNullSafe(resharerId, songboxOwnerId.getValue())) {
                    resharerIconVisibility = View.VISIBLE;
                }
            }
        }

        // Assigned on every bind, starting from GONE, so a recycled cell never keeps a corner from
        // an earlier item.
        holder.reshareCorner.setVisibility(resharerIconVisibility);
    }

    @Override
    public View newView(ViewGroup parent) {
        View v = getInflater().inflate(
                R.layout.profile_grid_item, parent, false);
        GridItemViewHolder holder = new GridItemViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.artist = (TextView) v.findViewById(R.id.artist);
        holder.albumArt = (RemoteImageView2) v.findViewById(R.id.album_art);
        // The loader is attached once per inflated cell, so bindView only sets the image url.
        holder.albumArt.setImageLoader(albumArtLoader, BitmapCache.BitmapType.COVER);
        holder.reshareCorner = v.findViewById(R.id.reshare_corner);
        v.setTag(holder);
        return v;
    }

    /**
     * Image loader attached to each cell's album art view when it is inflated.
     */
    private RemoteImageLoader albumArtLoader;

}
