// Stand-in for StaggeredGridView (android.support.v4.widget; it was in no released support
// library, so no registry serves it). A vertical grid of adapter views: each item goes into the
// shortest column (an item with a larger span takes the columns it spans), and dragging scrolls the
// items; a drag past either end goes to the handleOverscroll hook. All items stay attached, so the
// first attached position is always 0.
package android.support.v4.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays out every adapter item at once in the shortest run of columns its span fits, and scrolls by
 * shifting the attached children; unlike the support library's StaggeredGridView, it keeps no
 * recycled views, so each rebuild asks the adapter for every item anew.
 */
public class StaggeredGridView extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** How many columns the item takes. */
        public int span = 1;

        public LayoutParams() { this(WRAP_CONTENT); }

        public LayoutParams(int height) { super(MATCH_PARENT, height); }

        public LayoutParams(ViewGroup.LayoutParams other) { super(other); }
    }

    private ListAdapter mAdapter;
    private int mColumnCount = 2;
    private int mItemMargin;
    private int mScrollY;
    private int mContentHeight;
    private float mLastMotionY;
    /** Set when the adapter's data changed, so the next layout rebuilds the items. */
    protected boolean mDataChanged;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() { onChanged(); }
    };

    public StaggeredGridView(Context context) { this(context, null); }

    public StaggeredGridView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        mScrollY = 0;
        mDataChanged = true;
        requestLayout();
    }

    public ListAdapter getAdapter() { return mAdapter; }

    public void setColumnCount(int columnCount) {
        mColumnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public void setItemMargin(int margin) {
        mItemMargin = margin;
        requestLayout();
    }

    /**
     * This always returns 0 here, because every item stays attached, unlike the support library's
     * StaggeredGridView, which reports the first position still attached after it recycles views
     * scrolled off the top.
     */
    public int getFirstPosition() { return 0; }

    public void setSelectionToTop() {
        mScrollY = 0;
        requestLayout();
    }

    /** Called with the drag distance when the items cannot scroll further that way; true takes it. */
    protected boolean handleOverscroll(int deltaY) { return false; }

    private void rebuild() {
        removeAllViewsInLayout();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // This always passes a null convertView, so the adapter never gets a view back to
            // reuse, unlike the support library's grid, which hands back recycled views.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof LayoutParams)) {
                params = params == null ? new LayoutParams() : new LayoutParams(params);
            }
            addViewInLayout(child, -1, params, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) rebuild();
        int inner = getWidth() - getPaddingLeft() - getPaddingRight() - mItemMargin * (mColumnCount + 1);
        int columnWidth = Math.max(0, inner / mColumnCount);
        int[] bottoms = new int[mColumnCount];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int span = Math.max(1, Math.min(lp.span, mColumnCount));
            int column = 0, top = Integer.MAX_VALUE;
            for (int c = 0; c + span <= mColumnCount; c++) {
                int spanTop = 0;
                for (int k = c; k < c + span; k++) spanTop = Math.max(spanTop, bottoms[k]);
                if (spanTop < top) {
                    top = spanTop;
                    column = c;
                }
            }
            int width = columnWidth * span + mItemMargin * (span - 1);
            int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int left = getPaddingLeft() + mItemMargin + column * (columnWidth + mItemMargin);
            int y = getPaddingTop() + mItemMargin + top - mScrollY;
            child.layout(left, y, left + width, y + child.getMeasuredHeight());
            for (int k = column; k < column + span; k++) bottoms[k] = top + child.getMeasuredHeight() + mItemMargin;
        }
        mContentHeight = 0;
        for (int bottom : bottoms) mContentHeight = Math.max(mContentHeight, bottom + mItemMargin);
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mLastMotionY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mLastMotionY) > 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) (ev.getY() - mLastMotionY);
                mLastMotionY = ev.getY();
                int target = Math.max(0, Math.min(maxScroll(), mScrollY - deltaY));
                if (target == mScrollY && deltaY != 0) {
                    handleOverscroll(deltaY);
                } else {
                    int dy = mScrollY - target;
                    mScrollY = target;
                    for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetTopAndBottom(dy);
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() { return new LayoutParams(); }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p); }
}
