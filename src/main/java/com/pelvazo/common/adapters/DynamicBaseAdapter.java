/*
 * Backs a list with a growing set of parcelable items plus at most one extra trailing row whose
 * kind (retry, append or wait) is set through setLastItem. Callers add pages with appendItems and
 * switch the trailing row as loading goes on; both refresh the list. getView sends the trailing
 * position to one cached view per kind, built by the subclass hooks, and every other position to
 * doGetView. The nested state class writes the items and trailing kind into a Parcel, and the
 * protected constructor rebuilds an adapter from it.
 */
package com.pelvazo.common.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicBaseAdapter<Item extends Parcelable> extends BaseAdapter {
    /**
     * Any value other than LAST_ITEM_REGULAR adds one row to getCount, at the position equal to
     * the item count.
     */
    public static final int LAST_ITEM_REGULAR = 0;
    public static final int LAST_ITEM_RETRY = 1;
    public static final int LAST_ITEM_APPEND = 2;
    public static final int LAST_ITEM_WAIT = 3;
    
    /**
     * The Parcel-reading constructor must read fields in the same order writeToParcel writes them;
     * subclasses supply getCreator so the items can be rebuilt.
     */
    public static abstract class ParcelableState<Item extends Parcelable> implements Parcelable {
        
        private List<Item> mItems = null;
        private int mLastItem = LAST_ITEM_REGULAR;
        
        /**
         * With a count of zero, mItems stays null, which the adapter's restoring constructor
         * skips.
         */
        public ParcelableState(Parcel p) {
            int num = p.readInt();
            if (num > 0) {
                mItems = p.createTypedArrayList(getCreator());
            }
            mLastItem = p.readInt();
        }
        
        /**
         * Holds the adapter's own list object, not a copy.
         */
        public ParcelableState(DynamicBaseAdapter<Item> adapter) {
            mItems = adapter.mItems;
            mLastItem = adapter.mLastItem;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Example: three items and LAST_ITEM_WAIT write 3, the three items, then 3; zero or
            // null items write 0 and no list.
            dest.writeInt((mItems != null) ? mItems.size() : 0);
            if (mItems != null && mItems.size() > 0) {
                dest.writeTypedList(mItems);
            }
            dest.writeInt(mLastItem);
        }
        
        protected abstract Parcelable.Creator<Item> getCreator();
    }
    
    
    private Context mContext = null;
    private List<Item> mItems = new ArrayList<Item>();
    private LayoutInflater mInflator = null;
    private int mLastItem = LAST_ITEM_REGULAR;
    
    private View mRetryView = null;
    private View mAppendView = null;
    private View mWaitView = null;
    
    public DynamicBaseAdapter(Context ctx) {
        super();
        mContext = ctx;
        mInflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    protected DynamicBaseAdapter(Context ctx, ParcelableState<Item> state) {
        this(ctx);
        if (state.mItems != null) {
            for (int i = 0; i < state.mItems.size(); i++) {
                mItems.add(state.mItems.get(i));
            }
        }
        mLastItem = state.mLastItem;
    }
    
    protected final Context getContext() {
        return mContext;
    }
    
    protected final LayoutInflater getLayoutInflater() {
        return mInflator;
    }
    
    @Override
    public final int getCount() {
        // Example: ten items with LAST_ITEM_APPEND give 11 rows, the trailing one at position 10.
        return mItems.size() + ((mLastItem != LAST_ITEM_REGULAR) ? 1 : 0);
    }

    @Override
    public final Object getItem(int position) {
        // The trailing row and any out-of-range position give null.
        return ((position >= 0 && position < mItems.size()) ? mItems.get(position) : null);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final int getItemType(int position) {
        // Gives the trailing kind only at the position just past the items.
        return ((position == mItems.size()) ? mLastItem : LAST_ITEM_REGULAR);
    }
    
    private final View getRetryView(ViewGroup parent) {
        // The previous retry view goes back to the subclass and the result is kept, so one retry
        // view is reused rather than the list's convertView.
        mRetryView = doGetRetryView(mRetryView, parent);
        return mRetryView;
    }
    
    /**
     * Appends a set of items to the current list
     * @param items
     */
    public final void appendItems(List<Item> items) {
        // Items are added in order, then one refresh covers the whole batch.
        for (int i = 0; i < items.size(); i++) {
            mItems.add(items.get(i));
        }
        notifyDataSetChanged();
    }
    
    public final void setLastItem(int lastItem) {
        mLastItem = lastItem;
        notifyDataSetChanged();
    }

    public final int getLastItem(){
        return mLastItem;
    }
    
    private final View getAppendView(ViewGroup parent) {
        mAppendView = doGetAppendView(mAppendView, parent);
        return mAppendView;
    }
    
    private final View getWaitView(ViewGroup parent) {
        mWaitView = doGetWaitView(mWaitView, parent);
        return mWaitView;
    }

    /**
     * Gets the view shown as the retry last item.
     * @param convertView The previously returned retry view, to be re-used
     * @param parent
     * @return
     */
    protected abstract View doGetRetryView(View convertView, ViewGroup parent);
    
    protected abstract View doGetAppendView(View convertView, ViewGroup parent);
    
    protected abstract View doGetWaitView(View convertView, ViewGroup parent);
    
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == mItems.size()) {
            // A value matching no case here falls through to doGetView with position equal to the
            // item count.
            switch (mLastItem) {
                case LAST_ITEM_RETRY:
                    return getRetryView(parent);
                case LAST_ITEM_APPEND:
                    return getAppendView(parent);
                case LAST_ITEM_WAIT:
                	return getWaitView(parent);
            }
        }
        // The special last-item views must not be recycled as regular rows
        if (convertView == mRetryView || convertView == mAppendView || convertView == mWaitView) {
            convertView = null;
        }
        
        return doGetView(position, convertView, parent);
    }
    
    protected abstract View doGetView(int position, View convertView, ViewGroup parent);
}
