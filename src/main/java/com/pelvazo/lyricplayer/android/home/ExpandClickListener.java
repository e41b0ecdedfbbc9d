/*
 * Retry-row click handler. An empty feed gets a full refresh. Otherwise the next page loads
 * whenever canExpandDownward(false) allows it, even after an error.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
	final DashboardFeedFragmentStaggeredBase owner;

	ExpandClickListener(DashboardFeedFragmentStaggeredBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		DashboardFeedDesc feedState = owner.feedState;
		if (feedState.items.isEmpty()) {
			owner.refreshFeed();
		} else if (owner.canExpandDownward(false)) {
			feedState.loadNextPage();
			owner.updateViewState();
		}
	}
}
