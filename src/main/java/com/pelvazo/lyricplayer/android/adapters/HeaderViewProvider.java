package com.pelvazo.lyricplayer.android.adapters;

import android.view.View;

/** Makes the header row at a position of a list; the view passed in may be reused. */
public interface HeaderViewProvider {
	View getHeaderView(View convertView, int position);
}
