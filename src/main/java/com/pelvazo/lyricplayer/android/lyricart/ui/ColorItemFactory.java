/*
 * Builds one button per ColorInfo value for the styles tab. The button shows a ColorDrawable of
 * the entry's mColor and carries the ColorInfo as its tag. bind marks the selected colour in
 * the content frame.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvazo.lyricplayer.R;

final class ColorItemFactory implements StyleItemFactory
{
	ColorItemFactory(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final View createView(final int position, final ViewGroup strip)
	{
		// position must be below ColorInfo.values().length, or the array access throws.
		final ColorInfo item = ColorInfo.values()[position];
		final ImageButton view = (ImageButton) tab.inflater.inflate(R.layout.lyricart_composer_styles_item_textcolor_item, strip, false);
		view.setTag(item);
		view.setImageDrawable(new ColorDrawable(item.mColor));
		// Clicks go to the tab's headerClickListener, and any handler for them finds the ColorInfo
		// in the view's tag.
		view.setOnClickListener(tab.headerClickListener);
		return view;
	}

	@Override
	public final void bind(final MatrixView contentFrame)
	{
		tab.markSelectedColor(contentFrame);
	}

	final AdapterStyles tab;
}
