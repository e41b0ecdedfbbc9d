/*
 * Turns a list into a lyric-style scroller by wrapping the caller's adapter in AdapterWrapper,
 * which adds one empty spacer row before the real rows and one after them. The spacers are
 * DummyView instances. On each measure they read the owning list's scroll offset mode and height,
 * and size themselves so the first or last real row can scroll to the top or the middle of the
 * list. setAdapter installs the wrapper and getWrappedAdapter undoes it. The header and footer
 * counts include the spacer rows, so callers can convert list positions to adapter positions.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class LyricListViewWidget extends ListView {

    public static final int SCROLL_OFFSET_MODE_NO_OFFSET = 0;
    public static final int SCROLL_OFFSET_MODE_TOP = 1;
    public static final int SCROLL_OFFSET_MODE_CENTER = 2;
    
    /**
     * Meant to hold one of the three SCROLL_OFFSET_MODE values; DummyView throws AssertionError
     * while measuring if it holds anything else.
     */
    private int mScrollOffsetMode = SCROLL_OFFSET_MODE_NO_OFFSET;
    
    public LyricListViewWidget(Context context) {
        super(context);
    }

    public LyricListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricListViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setScrollOffsetMode(int mode) {
        mScrollOffsetMode = mode;
        // A new layout makes the spacer rows measure again, so they take the height for the new
        // mode.
        requestLayout();
    }
       
    public int getScrollOffsetMode() {
        return mScrollOffsetMode;
    }

    public ListAdapter getWrappedAdapter() {
        // Returns the adapter the caller passed to setAdapter, not the wrapper, or null when no
        // adapter is set.
        ListAdapter out = null;
        // setAdapter only ever hands the superclass an AdapterWrapper or null, but the base list
        // may wrap it again when header or footer views are added.
        ListAdapter base = super.getAdapter();
        if (base instanceof WrapperListAdapter) {
            base = ((WrapperListAdapter) base).getWrappedAdapter();
        }
        AdapterWrapper adapter = (AdapterWrapper) base;
        if (adapter != null) {
            out = adapter.getAdapter();
        }
        return out;
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each non-null adapter gets a fresh wrapper, so the spacer views are created again for
        // it.
        if (adapter != null) {
            super.setAdapter(new AdapterWrapper(getContext(), adapter));
        }
        else {
            super.setAdapter(null);
        }
    }
    
    public int getAllHeaderViewsCount() {
        // The extra one is the spacer row at wrapper position 0, which the base list does not
        // count as a header view.
        return getHeaderViewsCount() + 1;
    }
    
    public int getAllFooterViewsCount() {
        // Counts the footer spacer row on top of the base list's own footer views.
        return getFooterViewsCount() + 1;
    }
    
    /**
     * Maps list positions onto the wrapped adapter with one spacer at each end. For a wrapped
     * count of 3, the wrapper reports 5 rows: position 0 is the header spacer, positions 1 to 3
     * map to wrapped 0 to 2, and position 4 is the footer spacer. Any other position throws
     * AssertionError.
     */
    private static class AdapterWrapper extends BaseAdapter {

        /**
         * Fixed ids for the two spacer rows, taken from the bottom of the int range.
         */
        private static final int HEADER_ID = Integer.MIN_VALUE;
        private static final int FOOTER_ID = Integer.MIN_VALUE + 1; 
        
        private final Context mContext;
        private final ListAdapter mAdapter;
        
        /**
         * Spacer views are built lazily in getView and then returned on every later call.
         */
        private View mHeaderView = null;
        private View mFooterView = null;
        
        public AdapterWrapper(Context context, ListAdapter adapter) {
            super();
            
            this.mContext = context;
            this.mAdapter = adapter;
        }
        
        @Override
        public int getCount() {
            return 2 + this.mAdapter.getCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The observer is registered both here and on the wrapped adapter, so a change
            // notified by the caller's adapter reaches the list directly.
            super.registerDataSetObserver(observer);
            this.mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            this.mAdapter.unregisterDataSetObserver(observer);
        }

        public Object getItem(int position) {
            Object out = null;
            
            if (position == 0) {
                out = mHeaderView;
            }
            else if ((position > 0) && (position <= mAdapter.getCount())) {
                out = mAdapter.getItem(position - 1);
            }
            else if (position == (mAdapter.getCount() + 1)) {
                out = mFooterView;
            }
            else {
                throw new AssertionError();
            }
            
            return out;
        }

        public long getItemId(int position) {
            long out = 0;
            
            if (position == 0) {
                out = HEADER_ID;
            }
            else if ((position > 0) && (position <= mAdapter.getCount())) {
                out = mAdapter.getItemId(position - 1);
            }
            else if (position == (mAdapter.getCount() + 1)) {
                out = FOOTER_ID;
            }
            else {
                throw new AssertionError();
            }
            
            return out;
        }
        
        @Override
        public int getItemViewType(int position) {
            int out = -1;

            if (position == 0) {
                // -1 is the view type Adapter reserves for rows the list does not recycle, so
                // spacer views are never handed to the wrapped adapter as convertView.
                out = -1;
            }
            else if ((position > 0) && (position <= mAdapter.getCount())) {
                out = mAdapter.getItemViewType(position - 1);
            }
            else if (position == (mAdapter.getCount() + 1)) {
                out = -1;
            }
            else {
                throw new AssertionError();
            }
            
            return out;
        }
        
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each position, which keeps the
            // spacer rows unclickable.
            return false;
        }

        public boolean isEnabled(int position) {
            boolean out = false;
            
            if ((position == 0) || (position == (mAdapter.getCount() + 1))) {
                out = false;
            }
            else if ((position > 0) && (position <= mAdapter.getCount())) {
                out = mAdapter.isEnabled(position - 1);
            }
            else {
                throw new AssertionError();
            }
            
            return out;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View out = null;

            if (position == 0) {
                if (mHeaderView == null) {
                    this.mHeaderView = new DummyView(mContext, DummyView.TYPE_HEADER);
                }
                
                out = this.mHeaderView;
            }
            else if ((position > 0) && (position <= mAdapter.getCount())) {
                // convertView is passed through only for real rows; spacer rows ignore it and
                // return their cached view.
                out = mAdapter.getView(position - 1, convertView, parent);
            }
            else if (position == (mAdapter.getCount() + 1)) {
                if (this.mFooterView == null) {
                    this.mFooterView = new DummyView(mContext, DummyView.TYPE_FOOTER);
                }
                
                out = this.mFooterView;
            }
            else {
                throw new AssertionError();
            }
            
            return out;
        }
        
        public ListAdapter getAdapter() {
            return this.mAdapter;
        }
    }
    
    /**
     * An empty view that matters only for its measured height, which it derives from the owning
     * list on every measure.
     */
    private static class DummyView extends View {
    
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_FOOTER = 1;
        
        private final int mType;
        
        public DummyView(Context context, int type) {
            super(context);
            
            this.mType = type;
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            int height = 0;
            // getParent is null before the row is attached, which leaves the height at zero; once
            // attached, the parent must be a LyricListViewWidget or the cast throws.
            LyricListViewWidget listView = (LyricListViewWidget) this.getParent();
            if (listView != null) {
                // Padding offsets are added so a spacer can span the full list; for example, a
                // height of 800 with zero offsets gives 800.
                int listViewHeight = listView.getHeight() + listView.getTopPaddingOffset() + listView.getBottomPaddingOffset();
                switch (listView.getScrollOffsetMode()) {
                case LyricListViewWidget.SCROLL_OFFSET_MODE_NO_OFFSET:
                    height = 0;
                    break;
                    
                // TOP mode gives no header space and a footer as tall as the list, so the last
                // real row can scroll up to the top edge.
                case LyricListViewWidget.SCROLL_OFFSET_MODE_TOP:
                    switch (this.mType) {
                    case TYPE_HEADER:
                        height = 0;
                        break;
                    case TYPE_FOOTER:
                        height = listViewHeight;
                        break;
                    default:
                        throw new AssertionError();
                    }                        
                    break;
                    
                case LyricListViewWidget.SCROLL_OFFSET_MODE_CENTER:
                    // CENTER mode puts half the list height at both ends: with a height of 800
                    // each spacer is 400, so the first and last rows can reach the middle.
                    height = listViewHeight / 2;                        
                    break;
                    
                default:
                    throw new AssertionError();
                }
            }
            
            // The width comes from the default measure above; only the height is replaced.
            this.setMeasuredDimension(this.getMeasuredWidth(), height);
        }

    }

}
