/*
 * Renders SongboxListItemInfo shares into the same profile grid cell layout and ViewHolder used by
 * UserProfileAdapter. It differs in three ways: it reads the title, artist and image through the
 * item's getters, it uses the share image URL as the cover, and it shows the reshare corner only
 * when the share's original owner differs from the user attached to the item. createGridItemView
 * builds and tags each cell once, and bindGridItemView refills it on every reuse.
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
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class UserProfileSharesAdapter extends GridAdapter<SongboxListItemInfo> {
    private RemoteImageLoader mImageLoader;

    public UserProfileSharesAdapter(List<SongboxListItemInfo> backingData, int columnCount, LayoutInflater inflater,
            OnItemClickListener<SongboxListItemInfo> itemClickListener, RemoteImageLoader loader) {
        super(backingData, columnCount, inflater, itemClickListener);
        mImageLoader = loader;
    }

    @Override
    public void bindGridItemView(final int itemPos, final View convertView) {
        UserProfileActivity.ViewHolder holder = (UserProfileActivity.ViewHolder) convertView.getTag();

        final OnItemClickListener<SongboxListItemInfo> clickLis = getItemClickListener();
        final SongboxListItemInfo item = getItem(itemPos);

        // A click handler is attached only when a listener was supplied; it captures this position
        // and item.
        if (clickLis != null) {
            ViewUtil.setOnClickListener(convertView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickLis != null)
                        clickLis.onItemClick(itemPos, item, convertView);
                }
            });
        }

        String title = item.getTitle();
        // Each text field is shown or hidden explicitly, since the cell may be reused from an item
        // whose field was null.
        if (title != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else
            holder.title.setVisibility(View.GONE);

        String artist = item.getArtist();
        if (artist != null) {
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(artist);
        } else
            holder.artist.setVisibility(View.GONE);

        String albumArtUrl = item.getShareImageUrl();
        // A null URL clears the image so a reused cell does not keep the previous cover.
        if (albumArtUrl != null)
            holder.albumArt.setUrl(albumArtUrl);
        else
            holder.albumArt.setUrl(null);

        // The corner stays hidden when there is no original owner, when there is no user info, or
        // when the two uuids are equal. For example, owner "a" and user "b" show the corner, while
        // owner "a" and user "a" hide it.
        int visibility = View.GONE;
        UserId owner = item.getOriginalOwner();
        if (owner != null) {
            CommentUser user = item.getUserInfo();
            if (user != null) {
                String userUUID = user.getUserUuid();
                String ownerUUID = owner.getUuid();
                if (AndroidUtils.isEqual(userUUID, ownerUUID))
                    visibility = View.GONE;
                else
                    visibility = View.VISIBLE;
            }
        }
        holder.reshareCorner.setVisibility(visibility);
    }

    @Override
    public View createGridItemView(ViewGroup parent) {
        View convertView = getInflater().inflate(R.layout.profile_grid_item, parent, false);
        UserProfileActivity.ViewHolder holder = new UserProfileActivity.ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.artist = (TextView) convertView.findViewById(R.id.artist);
        holder.albumArt = (RemoteImageView2) convertView.findViewById(R.id.album_art);
        // The loader and the COVER bitmap type are set once here; later binds only change the URL.
        holder.albumArt.initialize(mImageLoader, BitmapCache.BitmapType.COVER);

        holder.reshareCorner = convertView.findViewById(R.id.reshare_corner);

        convertView.setTag(holder);

        return convertView;
    }
}
