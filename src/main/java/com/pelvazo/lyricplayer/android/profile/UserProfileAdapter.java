/*
 * Renders ListenerSong items into the profile grid cells laid out by GridAdapter.
 * createGridItemView inflates a cell, stores its subviews in a UserProfileActivity.ViewHolder tag
 * and ties the image view to the shared loader as a cover. bindGridItemView then fills a possibly
 * recycled cell: it sets or clears the click handler, hides a null title or artist, sets or clears
 * the album art URL and always hides the reshare corner.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class UserProfileAdapter extends GridAdapter<ListenerSong> {
    RemoteImageLoader mImageLoader;

    public UserProfileAdapter(List<ListenerSong> backingData, int columnCount, LayoutInflater inflater,
            OnItemClickListener<ListenerSong> itemClickListener, RemoteImageLoader loader) {
        super(backingData, columnCount, inflater, itemClickListener);
        mImageLoader = loader;
    }

    @Override
    public void bindGridItemView(final int itemPos, final View convertView) {
        final ListenerSong item = getItem(itemPos);
        UserProfileActivity.ViewHolder holder = (UserProfileActivity.ViewHolder) convertView.getTag();
        final OnItemClickListener<ListenerSong> clickLis = getItemClickListener();
        // With no listener, the handler is cleared so a recycled cell does not stay clickable.
        if (clickLis == null)
            convertView.setOnClickListener(null);
        else
            ViewUtil.setOnClickListener(convertView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickLis != null)
                        clickLis.onItemClick(itemPos, item, convertView);
                }
            });

        if (item.title != null) {
            // Visibility is set in both branches because a reused cell may have had the field
            // hidden for its previous song.
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.title);
        } else
            holder.title.setVisibility(View.GONE);

        if (item.artist != null) {
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(item.artist);
        } else
            holder.artist.setVisibility(View.GONE);

        // With no URL the recycled image view is reset so it doesn't show an earlier cover.
        if (item.albumArtUrl != null)
            holder.albumArt.setUrl(item.albumArtUrl);
        else
            holder.albumArt.setUrl(null);

        // Top songs never display the reshare marker.
        holder.reshareCorner.setVisibility(View.GONE);
    }

    @Override
    public View createGridItemView(ViewGroup parent) {
        View convertView = getInflater().inflate(R.layout.profile_grid_item, parent, false);
        UserProfileActivity.ViewHolder holder = new UserProfileActivity.ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.artist = (TextView) convertView.findViewById(R.id.artist);
        holder.albumArt = (RemoteImageView2) convertView.findViewById(R.id.album_art);
        // The image view is bound to the loader once per created cell; binding only changes its
        // URL.
        holder.albumArt.initialize(mImageLoader, BitmapCache.BitmapType.COVER);

        holder.reshareCorner = convertView.findViewById(R.id.reshare_corner);

        convertView.setTag(holder);

        return convertView;
    }
}
