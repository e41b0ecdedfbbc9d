/*
 * Converts seek bar progress to a text size through AdapterStyles.sizeFromProgress, stores it and
 * calls onSizeChanged. Only user changes count, so setting the progress from code does not feed
 * back into the settings. The start and stop of tracking are ignored.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.widget.SeekBar;

final class SizeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	SizeSeekListener(final AdapterStyles tab)
	{
		this.tab = tab;
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		if (fromUser
		   )
		{
			tab.lyricArt.getSettings().setTextSize(AdapterStyles.sizeFromProgress(progress));
			tab.listener.onSizeChanged();
		}
	}

	final AdapterStyles tab;
}
