/*
 * Click handler for colour buttons: it reads the ColorInfo from the tag, writes its mColor to
 * the lyric art settings and calls onColorChanged. It then marks the selection in the item's
 * content MatrixView. There is no check against the current colour, so repeated clicks still
 * notify.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

import com.pelvazo.lyricplayer.R;

final class ColorClickListener implements View.OnClickListener
{
	ColorClickListener(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final void onClick(final View v)
	{
		// retrieve the current item
		final ColorInfo ci = (ColorInfo) v.getTag();

		// mark and bind
		final ItemHolder holder = AdapterStyles.getItemHolder(v);
		tab.lyricArt.getSettings().setTextColor(ci.mColor);
		tab.listener.onColorChanged();
		tab.markSelectedColor((MatrixView) holder.view.findViewById(R.id.lyricart_styles_item_content));
	}

	final AdapterStyles tab;
}
