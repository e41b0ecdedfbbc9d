// Stand-in for the markupartist pull-to-refresh list (com.markupartist.android.widget; no registry
// serves it, and the app used a customized version). A ListView with a refresh header: pulling past
// the top starts a refresh and tells the OnRefreshListener; the app calls onRefreshComplete() when
// done. Over-scrolls at either end go to an OnPullToRefreshScrollListener.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnPullToRefreshScrollListener extends AbsListView.OnScrollListener {
        void onOverscrollVert(AbsListView view, boolean isBottom);
    }

    private static final String PULL_TEXT = "Pull to refresh";
    private static final String LOADING_TEXT = "Loading\u2026";

    private OnRefreshListener mOnRefreshListener;
    private OnScrollListener mOnScrollListener;
    private final TextView mRefreshHeader;
    private boolean mHeaderAdded;
    private boolean mRefreshing;

    public PullToRefreshListView(Context context) { this(context, null); }

    public PullToRefreshListView(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.listViewStyle); }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new TextView(context);
        mRefreshHeader.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mRefreshHeader.setPadding(padding, padding, padding, padding);
        mRefreshHeader.setText(PULL_TEXT);
        addRefreshHeader();
    }

    public void addRefreshHeader() {
        if (!mHeaderAdded) {
            addHeaderView(mRefreshHeader, null, false);
            mHeaderAdded = true;
        }
    }

    public void removeRefreshHeader() {
        if (mHeaderAdded) {
            removeHeaderView(mRefreshHeader);
            mHeaderAdded = false;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) { mOnRefreshListener = listener; }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        super.setOnScrollListener(listener);
    }

    public boolean isRefreshing() { return mRefreshing; }

    /** Shows the header as loading. */
    public void prepareForRefresh() {
        mRefreshing = true;
        mRefreshHeader.setText(LOADING_TEXT);
    }

    /** Tells the listener to refresh. */
    public void onRefresh() {
        if (mOnRefreshListener != null) mOnRefreshListener.onRefresh();
    }

    /** Resets the header once the refresh is done. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mRefreshHeader.setText(PULL_TEXT);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (!clampedY || scrollY == 0) return;
        boolean atBottom = scrollY > 0;
        if (mOnScrollListener instanceof OnPullToRefreshScrollListener) {
            ((OnPullToRefreshScrollListener) mOnScrollListener).onOverscrollVert(this, atBottom);
        }
        if (!atBottom && mHeaderAdded && !mRefreshing) {
            prepareForRefresh();
            onRefresh();
        }
    }
}
