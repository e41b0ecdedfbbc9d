/*
 * Keeps the first visible row at the same pixel offset after the blank header changes height,
 * acting once on the global layout that follows setHeaderHeight.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

final class LayoutScrollRestorer implements ViewTreeObserver.OnGlobalLayoutListener {
  final DashboardFeedFragmentBase owner;
  LayoutScrollRestorer(DashboardFeedFragmentBase powner) {
    owner = powner;
  }

  @Override
  public final void onGlobalLayout() {
    if(owner.headerResized && owner.getView() != null) {
      ListView lv = owner.getListView();
      // Cleared first so the relayout caused by setSelectionFromTop does not adjust again.
      owner.headerResized = false;

      // keep the first visible item at its current offset
      int topPos = lv.getFirstVisiblePosition();
      View child = lv.getChildAt(0);
      if(child != null)
        lv.setSelectionFromTop(topPos, child.getTop());
    }
  }
}
