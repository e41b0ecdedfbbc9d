/*
 * Recycler hook for ListViewExt that clears any focus held inside a view moved to the scrap heap.
 * It then passes the view on to the list's own recyclerListener, when one is set.
 */
package com.pelvazo.common.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Clears focus from recycled list items and forwards to the list's recycler listener.
 */
final class ListRecycleListener implements AbsListView.RecyclerListener
{
    final ListViewExt list;

    ListRecycleListener(final ListViewExt list)
    {
        this.list = list;
    }

    @Override
    public final void onMovedToScrapHeap(final View view)
    {
        if (view != null && view.findFocus() != null) view.clearFocus();
        if (list.mRecyclerListener != null) list.mRecyclerListener.onMovedToScrapHeap(view);
    }
}
