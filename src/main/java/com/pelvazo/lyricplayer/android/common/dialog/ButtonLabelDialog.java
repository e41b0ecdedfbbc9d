/*
 * Gives dialog subclasses their default button labels from string resources: yes/no, with
 * retry/cancel as the alternates, and ok.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.R;

/**
 * Base class for dialogs, supplying the default button labels.
 *
 */
public class ButtonLabelDialog extends MessageDialog
{
	protected ButtonLabelDialog(Context context)
	{
		super(context);
	}

	/**
	 * The alternate and ok labels are final, so subclasses can change only the primary yes and no
	 * labels, as TitledDialog does.
	 */
	@Override
	protected final int getNegativeButtonAltId() { return R.string.cancel; }

	@Override
	protected int getNegativeButtonId() { return R.string.no; }

	@Override
	protected final int getPositiveButtonAltId() { return R.string.retry; }

	@Override
	protected int getPositiveButtonId() { return R.string.yes; }

	@Override
	protected final int getOkButtonId() { return R.string.ok; }	
}
