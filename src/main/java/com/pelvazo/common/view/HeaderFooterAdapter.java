/*
 * Wraps a ListAdapter with an extra row at each end: position 0 is a header SpacerView, the last
 * position is a footer SpacerView, and wrapped item i sits at position i + 1. Every method maps
 * positions this way and throws AssertionError outside [0, count + 1]. For a wrapped count of 3,
 * getCount is 5, position 2 is wrapped item 1 and position 4 is the footer. The spacers are
 * created on first request and then reused.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class HeaderFooterAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Consulted on every call, so the mapping follows changes in the wrapped adapter's count.
     */
    private final ListAdapter wrappedAdapter;

    /**
     * Null until getView first reaches that end; getItem returns null for it before then.
     */
    private View headerView = null;
    private View footerView = null;

    public HeaderFooterAdapter(final Context context, final ListAdapter wrappedAdapter)
    {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public final int getCount()
    {
        return wrappedAdapter.getCount() + 2;
    }

    @Override
    public final Object getItem(final int position)
    {
        final Object data;
        if (position == 0) data = headerView;
        else if (position > 0 && position <= wrappedAdapter.getCount()) data = wrappedAdapter.getItem(position-1);
        else if (position == wrappedAdapter.getCount() + 1) data = footerView;
        else throw new AssertionError();
        return data;
    }

    @Override
    public final long getItemId(final int position)
    {
        final long id;
        // The spacers get fixed ids: Integer.MIN_VALUE for the header and one above it for the
        // footer.
        if (position == 0) id = Integer.MIN_VALUE;
        else if (position > 0 && position <= wrappedAdapter.getCount()) id = wrappedAdapter.getItemId(position-1);
        else if (position == wrappedAdapter.getCount() + 1) id = 1 + Integer.MIN_VALUE;
        else throw new AssertionError();
        return id;
    }

    @Override
    public final int getItemViewType(final int position)
    {
        final int type;
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list never recycles the spacers through
        // convertView, and getViewTypeCount need not count them.
        if (position == 0) type = -1;
        else if (position > 0 && position <= wrappedAdapter.getCount())
            type = wrappedAdapter.getItemViewType(position - 1);
        else if (position != wrappedAdapter.getCount() + 1) throw new AssertionError();
        else type = -1;
        return type;
    }

    @Override
    public final int getViewTypeCount()
    {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public final boolean isEnabled(final int position)
    {
        final boolean enabled;
        // The spacer rows are never enabled, so they cannot be clicked or selected.
        if (position == 0 || position == wrappedAdapter.getCount() + 1) enabled = false;
        else if (position <= 0 || position > wrappedAdapter.getCount()) throw new AssertionError();
        else enabled = wrappedAdapter.isEnabled(position - 1);
        return enabled;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final View view;
        if (position == 0)
        {
            if (headerView == null)
            {
                headerView = new SpacerView(context, 0);
            }
            view = headerView;
        }
        else if (position > 0 && position <= wrappedAdapter.getCount())
        {
            // convertView goes only to the wrapped adapter; the spacers ignore it.
            view = wrappedAdapter.getView(position - 1, convertView, parent);
        }
        else if (position == wrappedAdapter.getCount() + 1)
        {
            if (footerView == null)
            {
                footerView = new SpacerView(context, 1);
            }
            view = footerView;
        }
        else throw new AssertionError();
        return view;
    }
}
