/*
 * Pairs a style row's AdapterStyles.Item with its view. The click handlers use the style to index
 * expanded and the view to find the content frame.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

final class ItemHolder
{
	public ItemHolder(final AdapterStyles.Item style, final View view)
	{
		super();
		this.style = style;
		this.view = view;
	}
	public AdapterStyles.Item style;
	public View view;
}
