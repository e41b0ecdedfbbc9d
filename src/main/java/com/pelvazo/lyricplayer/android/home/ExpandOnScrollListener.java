/*
 * Starts loading the next page when the user nears the end of the list, using three signals:
 * scroll state changes on API levels below 9, scroll movement while not idle, and the list edge
 * being reached. Each check first calls canExpandDownward(true), which stops after an error, then
 * canExpandDownward(false) just before loadNextPage, followed by updateProgressAndViews. Scroll
 * callbacks are always forwarded to the fragment's scrollListener; edge events are not.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Build;
import android.widget.AbsListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.ScrollEdgeListener;

final class ExpandOnScrollListener implements ScrollEdgeListener {
  final DashboardFeedFragmentBase owner;
  /**
   * Repeated notices of the same state are ignored, and onScroll checks it to skip loading while
   * idle.
   */
  private int lastScrollState;

  ExpandOnScrollListener(DashboardFeedFragmentBase powner) {
    owner = powner;
    lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
  }

  @Override
  public final void onScrollStateChanged(AbsListView v, int scrollState) {
    if(scrollState != lastScrollState) {
      lastScrollState = scrollState;
      if(Build.VERSION.SDK_INT < 9) {
        if(owner.canExpandDownward(true)
            && lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          int count = v.getCount();
          int thisCount = v.getChildCount();
          int first = v.getFirstVisiblePosition();
          // Example: pageSize 10, 30 list rows, first visible 15 and 6 on screen give 6+15+9=30 >=
          // 30, so a page is requested within pageSize-1 rows of the end. The counts include the
          // header and special rows.
          if(count > 0 && (thisCount + first + (owner.state.pageSize - 1) >= count)) {
            Log.debug("DashboardFeedFragmentBase::onActivityCreated::onScrollStateChanged: issue expandListDownward");
            if(owner.canExpandDownward(false)) {
              owner.state.loadNextPage();
              owner.updateProgressAndViews();
            }
          }
        }
      }
    }

    if(owner.scrollListener != null)
      owner.scrollListener.onScrollStateChanged(v, scrollState);
  }

  @Override
  public final void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Same threshold, but skipped while idle so scroll reports from layout passes do not start
    // loads.
    if(lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && totalItemCount > 0 &&
        (firstVisibleItem + visibleItemCount + (owner.state.pageSize - 1) >= totalItemCount) &&
        owner.canExpandDownward(true)) {
      Log.debug("DashboardFeedFragmentBase::onActivityCreated::onScroll: issue expandListDownward");
      if(owner.canExpandDownward(false)) {
        owner.state.loadNextPage();
        owner.updateProgressAndViews();
      }
    }

    if(owner.scrollListener != null)
      owner.scrollListener.onScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  @Override
  public final void onEdgeReached(boolean atEnd) {
    if(atEnd && owner.canExpandDownward(true)) {
      Log.debug("DashboardFeedFragmentBase::onActivityCreated::onOverscrollVert: issue expandListDownward");
      if(owner.canExpandDownward(false)) {
        owner.state.loadNextPage();
        owner.updateProgressAndViews();
      }
    }
  }
}
