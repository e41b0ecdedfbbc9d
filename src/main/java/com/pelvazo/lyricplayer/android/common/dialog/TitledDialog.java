/*
 * A dialog with a caller-given title and a fixed icon. Its primary buttons read close and continue
 * instead of the inherited no and yes labels.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.lyricplayer.res.Drawable2;
import com.pelvazo.lyricplayer.res.StringRes;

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
		this.setIcon(Drawable2.icon_7digital);
	}


	@Override
	protected final int getNegativeButtonId()
	{
		return StringRes.close;
	}

	@Override
	protected final int getPositiveButtonId()
	{
		return StringRes._continue;
	}
}
