/*
 * Builds one button per Font for the styles tab. position indexes Font.values(), and the inflated
 * ImageButton carries the Font as its tag, which FontClickListener reads back. The tab's listener
 * binds the preview image, and bind marks the selected font in the content frame.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.lyricart.Font;

final class TypefaceItemFactory implements StyleItemFactory
{
	TypefaceItemFactory(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final View createView(final int position, final ViewGroup strip)
	{
		// position must be below Font.values().length, or the array access throws.
		final Font item = Font.values()[position];
		final ImageButton view = (ImageButton) tab.inflater.inflate(R.layout.lyricart_composer_styles_item_typeface_item, strip, false);
		view.setTag(item);
		tab.listener.bindFont(item, view);
		view.setOnClickListener(tab.fontClickListener);
		return view;
	}

	@Override
	public final void bind(final MatrixView contentFrame)
	{
		tab.markSelectedFont(contentFrame);
	}

	final AdapterStyles tab;
}
