/*
 * A dialog with a caller-given title and a fixed icon. Its primary buttons read close and continue
 * instead of the inherited no and yes labels.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.lyricplayer.R;

/**
 * Dialog with a title.
 *
 */
public final class TitledDialog extends ButtonLabelDialog
{
	public TitledDialog(Context context, String title)
	{
		super(context);

		this.setTitle(title);
		this.setIcon(R.drawable.icon_7digital);
	}


	@Override
	protected final int getNegativeButtonId()
	{
		return R.string.close;
	}

	@Override
	protected final int getPositiveButtonId()
	{
		return R.string._continue;
	}
}
