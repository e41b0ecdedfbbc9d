/*
 * Click handler for font buttons: it reads the Font from the view's tag and stores it in the lyric
 * art settings. It then calls the listener's onReset and marks the new choice in the item's
 * content MatrixView. There is no check against the current font, so clicking the same font again
 * still resets.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.lyricart.Font;

final class FontClickListener implements View.OnClickListener
{
	FontClickListener(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final void onClick(final View v)
	{
		// retrieve the current item
		final Font typeface = (Font) v.getTag();

		// mark and bind
		final ItemHolder holder = AdapterStyles.getItemHolder(v);
		tab.lyricArt.getSettings().setFont(typeface);
		tab.listener.onReset();
		tab.markSelectedFont((MatrixView) holder.view.findViewById(R.id.lyricart_styles_item_content));
	}

	final AdapterStyles tab;
}
