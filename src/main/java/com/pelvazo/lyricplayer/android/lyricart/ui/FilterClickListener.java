/*
 * Applies the tapped filter to the lyric art. FilterType.ASIS is mapped to null before the
 * comparison, so the as-is choice is stored as a FilterDesc whose type is null.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.lyricart.FilterDesc;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class FilterClickListener implements View.OnClickListener
{
	FilterClickListener(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final void onClick(final View v)
	{
		// retrieve the current item
		FilterType filter = (FilterType) v.getTag();

		if (filter == FilterType.ASIS)
		{
			filter = null;
		}
		// mark and bind
		final ItemHolder holder = AdapterStyles.getItemHolder(v);
		// Only a change replaces the filter. For example, tapping ASIS while the current type is
		// already null does nothing: no listener call and no re-marking. Each change installs a
		// new FilterDesc rather than editing the current one.
		if (tab.lyricArt.getFilter().getType() != filter)
		{
			final FilterDesc fd = new FilterDesc();
			fd.setType(filter);
			tab.lyricArt.setFilter(fd);
			tab.listener.onFilterChanged();
			tab.markSelectedFilter((MatrixView) holder.view.findViewById(R.id.lyricart_styles_item_content));
		}
	}

	final AdapterStyles tab;
}
