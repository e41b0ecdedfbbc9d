/*
 * Converts seek bar progress to an offset through AdapterStyles.offsetFromProgress, stores it and
 * calls onOffsetChanged. Only user changes count, so setting the progress from code does not write
 * the settings. The start and stop of tracking are ignored.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.widget.SeekBar;

final class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener
{
	OffsetSeekListener(final AdapterStyles tab)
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
			tab.lyricArt.getSettings().setOffset(AdapterStyles.offsetFromProgress(progress));
			tab.listener.onOffsetChanged();
		}
	}

	final AdapterStyles tab;
}
