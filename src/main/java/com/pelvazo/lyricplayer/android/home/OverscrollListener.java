/*
 * Overscroll handler for the grid. On a negative deltaY it loads the next page and updates the
 * view, but only when canExpandDownward passes with the error check, that is, when no last error
 * is set. It always returns false, so the event is reported as not consumed.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.OverscrollHandler;

final class OverscrollListener implements OverscrollHandler {
	final DashboardFeedFragmentStaggeredBase owner;

	OverscrollListener(DashboardFeedFragmentStaggeredBase owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onOverscroll(int deltaY) {
		Boolean handled;
		if (deltaY < 0
				&& owner.canExpandDownward(true))
		{
			Log.debug("DashboardFeedFragmentStaggeredBase::onActivityCreated::handleOverscroll: issue expandListDownward");
			if (owner.canExpandDownward(false))
			{
				owner.feedState.loadNextPage();
				owner.updateViewState();
			}

			handled = false;
		} else {
			handled = false;
		}
		return handled;
	}

}
