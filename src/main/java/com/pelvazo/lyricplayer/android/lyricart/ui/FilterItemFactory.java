/*
 * Builds one button per entry of the tab's filterTypes list. The FilterType at position becomes
 * the tag that FilterClickListener reads, the listener binds a preview image to it, and clicks go
 * to the tab's filterClickListener. bind marks the selected filter.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class FilterItemFactory implements StyleItemFactory
{
	FilterItemFactory(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final View createView(final int position, final ViewGroup strip)
	{
		// The cast requires every filterTypes entry to be a FilterType, and position must be a
		// valid list index.
		final FilterType item = (FilterType) tab.filterTypes.get(position);
		final ImageButton view = (ImageButton) tab.inflater.inflate(R.layout.lyricart_composer_styles_item_filter_item, strip, false);
		view.setTag(item);
		tab.listener.bindFilter(item, view);
		view.setOnClickListener(tab.filterClickListener);
		return view;
	}

	@Override
	public final void bind(final MatrixView contentFrame)
	{
		tab.markSelectedFilter(contentFrame);
	}

	final AdapterStyles tab;
}
