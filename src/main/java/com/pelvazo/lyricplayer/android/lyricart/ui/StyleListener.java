/*
 * The two bind methods attach a preview for a filter or a font to an ImageView and return a
 * boolean. Each change method is called by its handler after the new value is stored, and onReset
 * follows a font change.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.widget.ImageView;

import com.pelvazo.lyricplayer.android.lyricart.Font;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

/** Callback from AdapterStyles to update the actual composition preview. */
public interface StyleListener
{
	public boolean bindFilter(FilterType filter, ImageView view);
	public boolean bindFont(Font font, ImageView view);

	public void onSizeChanged();
	public void onColorChanged();
	public void onOffsetChanged();

	public void onFilterChanged();
	public void onReset();
}
