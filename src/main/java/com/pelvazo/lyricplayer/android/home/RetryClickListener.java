/*
 * Handles the retry row: with no items it reloads the feed from the start, otherwise it requests
 * the next page through canExpandDownward(false), which ignores the earlier error.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
  final DashboardFeedFragmentBase owner;
  RetryClickListener(DashboardFeedFragmentBase powner) {
    owner = powner;
  }

  @Override
  public final void onClick(View v) {
    if(owner.state.items.isEmpty())
      owner.refresh();
    else {
      if(owner.canExpandDownward(false)) {
        owner.state.loadNextPage();
        owner.updateProgressAndViews();
      }
    }
  }
}
