/*
 * Handler that turns MSG_HIDE_TIMEOUT messages into a call to ParquetView.onHideTimeout for the
 * view given at construction; every other message gets the default Handler dispatch.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.os.Handler;
import android.os.Message;

final class ParquetViewHandler extends Handler
{
	public static final int MSG_HIDE_TIMEOUT = 1;

	ParquetViewHandler(final ParquetView view)
	{
		this.view = view;
	}

	@Override
	public final void dispatchMessage(final Message msg)
	{
		switch (msg.what)
		{
			case MSG_HIDE_TIMEOUT:
				ParquetView.onHideTimeout(view);
				break;

			default:
				super.dispatchMessage(msg);
		}
	}

	final ParquetView view;
}
