/*
 * Callback whose a() method simply calls refresh() on the owning TopMessageListActivityAbs.
 */
package com.pelvazo.lyricplayer.android.listeners;

final class TopMessageRefreshListener implements com.markupartist.android.widget.c {
	final TopMessageListActivityAbs activity;

	
	TopMessageRefreshListener(TopMessageListActivityAbs act)
	{
		activity = act;
	}

	@Override
	public final void a() {
		activity.refresh();
	}
}
