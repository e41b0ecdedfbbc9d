/*
 * Recycler hook for GridViewExt. A view moved to the scrap heap loses any focus held inside it, so
 * focus does not stay on a recycled item. The grid's own recyclerListener, if set, is then called.
 */
package com.pelvazo.common.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Clears focus from recycled grid items and forwards to the grid's recycler listener.
 */
final class GridRecycleListener implements AbsListView.RecyclerListener
{
    final GridViewExt grid;

    GridRecycleListener(final GridViewExt grid)
    {
        this.grid = grid;
    }

    @Override
    public final void onMovedToScrapHeap(final View view)
    {
        if (view != null && view.findFocus() != null) view.clearFocus();
        if (grid.mRecyclerListener != null) grid.mRecyclerListener.onMovedToScrapHeap(view);
    }
}
