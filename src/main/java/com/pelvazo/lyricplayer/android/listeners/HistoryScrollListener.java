/*
 * Asks the history activity for its next page when the user scrolls to the end of a paginated
 * list.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.widget.AbsListView;

final class HistoryScrollListener implements AbsListView.OnScrollListener {
    final HistoryActivityAbs activity;

    HistoryScrollListener(final HistoryActivityAbs activity) {
        this.activity = activity;
        
        return;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView listView,
        final int scrollState) {
        return;
    }

    // load the next page once the end of the list is visible
    @Override
    public final void onScroll(final AbsListView listView, final int firstVisibleItem,
        final int visibleItemCount, final int totalItemCount) {
        // Fires when the last visible row reaches the end: first 10 plus 8 visible equals a total
        // of 18, so the check passes. The total > 0 test stops an empty list (0 + 0 >= 0) from
        // triggering, and isLoading keeps repeated scroll events from starting overlapping loads.
        if (this.activity.isPaginated() && totalItemCount > 0
                && (!this.activity.isLoading())
                && ((firstVisibleItem + visibleItemCount) >= totalItemCount)
                && this.activity.hasMoreItems) {
            this.activity.onLoadMore();
            HistoryActivityAbs.access$2700(this.activity);
        }

        return;
    }
}
