/*
 * Caches the views of one profile grid cell; the grid adapters store it as the cell's tag so
 * binding skips repeated lookups.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.views.RemoteImageView2;

/**
 * Holds the views of a profile grid item.
 */
final class GridItemViewHolder {

    public TextView title;
    public TextView artist;
    public RemoteImageView2 albumArt;
    public View reshareCorner;

}
