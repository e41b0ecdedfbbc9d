/*
 * Scroll listener installed on ListViewExt. It records the list's scroll state and calls
 * scrollStateChanged with the new and old states only when the state actually differs. It then
 * forwards every state change and scroll callback to the list's own scrollListener, if one is set.
 */
package com.pelvazo.common.view;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener
{
    final ListViewExt list;

    ListScrollListener(final ListViewExt list)
    {
        this.list = list;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState)
    {
        if (list.scrollState != scrollState)
        {
            final int old = list.scrollState;
            // The field is updated before the callback, so scrollStateChanged already sees the new
            // state on the list.
            list.scrollState = scrollState;
            list.scrollStateChanged(list.scrollState, old);
        }
        if (list.scrollListener != null) list.scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int
        visibleItemCount, final int totalItemCount)
    {
        if (list.scrollListener != null) list.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
