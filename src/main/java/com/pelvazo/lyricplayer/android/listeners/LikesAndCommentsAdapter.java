/*
 * Song box list adapter for likes and comments that gives each row a title describing the action
 * and a picture. Titles are built once per item and stored in its view data before the parent
 * adapter builds the row. The image comes from the item or, failing that, the song's album art,
 * and is loaded through the adapter's image loader.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.BitmapCache.BitmapType;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.UserSession2;
import com.pelvazo.lyricplayer.android.listeners.songbox.SongboxListAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.List;

final class LikesAndCommentsAdapter
        extends
        SongboxListAdapter {
    final LikesAndCommentsActivity activity;

    public LikesAndCommentsAdapter(final LikesAndCommentsActivity activity,
            final Activity context, final RemoteImageLoader loader, final List results,
            final UserSession2 user) {
        super(context, loader, results, user);
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, final View convertView, ViewGroup parent) {
        final SongboxImageGroupItem item = (SongboxImageGroupItem) getItem(position);
        // Every item is expected to carry a Song under the key song; the title and image lookups
        // below read from it.
        final Song song = (Song) item.getData().get("song");
        // The title is cached in the item's view data, so it is formatted only the first time that
        // item is displayed.
        if (item.getViewData().get(android.R.id.title) == null) {
            // Action type 1 reads as a comment and 0 as a like; other types get no title from
            // here.
            if (item.getActionType() == 1) {
                item.getViewData().put(android.R.id.title,
                        this.activity.getString(
                                R.string.commented_on_str_by_str,
                                song.title, song.artist));
            } else if (item.getActionType() == 0) {
                item.getViewData().put(android.R.id.title,
                        this.activity.getString(R.string.liked_str_by_str,
                                song.title, song.artist));
            }
        }

        // Called only after the title is stored, so the parent adapter already finds it in the
        // item's view data.
        final View view = super.getView(position, convertView, parent);

        // pick the item's image, else the album art
        final String albumArt = song.albumArtUrl;
        // A null or empty item image URL gives way to the song's album art URL.
        final String imageUrl =
                (StringUtils.isNotEmpty(item.getImageUrl()) ? item.getImageUrl()
                        : albumArt);

        final RemoteImageView2 imageView = (RemoteImageView2) view
                .findViewById(R.id.left_icon);
        // Set on every call because the row can be a recycled convertView still holding another
        // item's settings.
        imageView.setImageLoader(
                this.getImageLoader(), BitmapType.COVER);
        imageView.setDefaultImgResId(R.drawable.icon_generic_song_list_light);
        imageView.setUrl(imageUrl);

        // hide the right icon
        view.findViewById(R.id.right_icon)
                .setVisibility(View.GONE);

        return view;
    }
}
