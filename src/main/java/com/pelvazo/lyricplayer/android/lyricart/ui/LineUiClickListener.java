/*
 * Click handler that removes the view's selected line, if there is one, then calls onLineRemoved
 * when a listener is set. Every click first logs the line count and the selection index.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

import com.pelvazo.common.Log;

final class LineUiClickListener implements View.OnClickListener
{
	LineUiClickListener(final ComposerView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(final View v)
	{
		Log.debug("ComposerView::showLineUi::onClick: l.c=" + view.lines.size() + " sel=" + view.selectedIndex);
		if (view.hasSelection())
		{
			view.removeLine(view.selectedIndex);
			if (null != view.listener)
			{
				view.listener.onLineRemoved();
			}
		}
	}

	final ComposerView view;
}
