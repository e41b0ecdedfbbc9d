/*
 * A scroll listener that also receives an edge-reached callback carrying an atEnd flag.
 */
package com.pelvazo.common.view;

import android.widget.AbsListView;

public interface ScrollEdgeListener extends AbsListView.OnScrollListener
{
    abstract void onEdgeReached(boolean atEnd);
}
