package com.pelvazo.common.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.model.PaginationInfo;

/**
 * An adapter allowing subclasses of this class to
 * put "LOAD MORE" style button at the end of the list.
 */
public abstract class PaginalAdapter extends BaseAdapter {
    
    /**
     * Returned by getItem for the footer row, so callers can tell the load more row from data
     * rows.
     */
    private PaginationInfo mPagination;
    private BaseAdapter mData;
    private View mLoadingView;
    /**
     * Set as a side effect of getViewTypeCount; stays -1 until the list has asked for the type
     * count.
     */
    private int mFooterViewType = -1;
    
    /**
     * @param data An adapter representing the data displayed (excluding the loading view)
     * @param pagination currently loaded pagination info
     */
    public PaginalAdapter(BaseAdapter data, PaginationInfo pagination) {
        mData = data;
        mPagination = pagination;
    }
    
    /**
     * @return the number of data items, plus 1 for the load more view if there
     * is more to be loaded
     */
    @Override
    public int getCount() {
        // Example: 30 data rows with more to load gives 31 rows, the last being the load more
        // view.
        return mData.getCount() + (mPagination.hasMore() ? 1 : 0);
    }

    @Override
    public Object getItem(int idx) {
        // The index equal to the data count is the footer row; it maps to the pagination info
        // rather than a data item.
        return mData.getCount() == idx ? mPagination : mData.getItem(idx);
    }

    @Override
    public long getItemId(int idx) {
        // The footer row has no data id, so -1 stands in for it.
        return mData.getCount() == idx ? -1 : mData.getItemId(idx);
    }
    
    @Override
    public int getItemViewType(int position) {
        // The footer type is one past the data adapter's last type, so its views are never
        // recycled into data rows.
        return mData.getCount() <= position ? mFooterViewType : mData.getItemViewType(position);
    }
    
    @Override
    public int getViewTypeCount() {
        // Must run before getItemViewType is used, or the footer reports type -1.
        mFooterViewType = mData.getViewTypeCount();
        return mData.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int idx, View convertView, ViewGroup parent) {
        if (mData.getCount() == idx) {
            // Create the load more view the first time one is requested,
            // then keep returning the same one.
            if (mLoadingView == null)
                mLoadingView = getPaginationView(convertView, mPagination);
            // The same instance is returned on every call, even if the list passes a different
            // convertView.
            return mLoadingView;
        }
        return mData.getView(idx, convertView, parent);
    }

    /**
     * Sub-classes should override this to do pagination appropriately.
     * @param convertView 
     * @param pageInfo
     * @return the view that paging will occur on
     */
    protected abstract View getPaginationView(View convertView, PaginationInfo pageInfo);

    @Override
    public boolean areAllItemsEnabled() {
        return mData.areAllItemsEnabled();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Past the data rows there is no drop down view, so null is returned.
        return mData.getCount() <= position ? null : mData.getDropDownView(position, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return mData.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row is always enabled so it can be tapped to load more.
        return (mData.getCount() <= position) ? true : mData.isEnabled(position);
    }

    @Override
    public void notifyDataSetChanged() {
        mData.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mData.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mData.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mData.unregisterDataSetObserver(observer);
    }
    
    public PaginationInfo getPaginationInfo() {
        return mPagination;
    }
    
    public static PaginationInfo getPaginationInfo(ListView list) {
        // Falls back to offset 0 with page size 50 when the list has no paginal adapter.
        return getPaginationInfo(list, new PaginationInfo(0, 50));
    }
    
    public static PaginationInfo getPaginationInfo(ListView list, PaginationInfo infoDefault) {
        PaginationInfo pagination = null;
        ListAdapter adapter = list.getAdapter();
        if ((adapter != null) && (adapter instanceof PaginalAdapter)) {
            final PaginalAdapter pAdapter = (PaginalAdapter) adapter;
            pagination = pAdapter.getPaginationInfo();
        }
        // A paginal adapter holding null pagination info also yields the default.
        return pagination != null ? pagination : infoDefault;
    }
    
    /**
     * Unwraps a paginal adapter to its data adapter; returns null for a null list or a list with
     * no adapter.
     */
    public static ListAdapter getAdapter(ListView listView) {
        ListAdapter adapter = null;
        if (null != listView) {
            adapter = listView.getAdapter();
            if (null != adapter
                    && adapter instanceof PaginalAdapter) {
                final PaginalAdapter madapter = (PaginalAdapter)adapter;
                adapter = madapter.getDataAdapter();
            }
        }
        return adapter;
    }
    
    public BaseAdapter getDataAdapter() {
        return mData;
    }
}
