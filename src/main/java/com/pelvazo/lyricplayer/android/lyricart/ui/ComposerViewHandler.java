/*
 * Handler that turns MSG_HIDE_TIMEOUT messages into ComposerView.hideRemoveButton for the view
 * given at construction; every other message gets the default Handler dispatch.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.os.Handler;
import android.os.Message;

final class ComposerViewHandler extends Handler
{
	public static final int MSG_HIDE_TIMEOUT = 1;

	ComposerViewHandler(final ComposerView view)
	{
		this.view = view;
	}

	@Override
	public final void dispatchMessage(final Message msg)
	{
		switch (msg.what)
		{
			case MSG_HIDE_TIMEOUT:
				ComposerView.hideRemoveButton(view);
				break;

			default:
				super.dispatchMessage(msg);
		}
	}

	final ComposerView view;
}
