/*
 * Holds adapter items in one list that getCount, getItem and getItemId read by position. addItem
 * and removeItem post their change plus notifyDataSetChanged to uiHandler, so both run on that
 * handler's thread in posting order, while addList appends at once on the caller's thread.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An ArrayList backed Adapter. Has helper function addList to
 * add an entire list of items.
 *
 * @param <T> Item type for items handled by this Adapter.
 */
public abstract class ArrayListBaseAdapter<T> extends BaseAdapter
{
	protected final LayoutInflater mInflater;
	protected final ArrayList<T> mArray = new ArrayList<T>();
	protected final Context mContext;
	protected final Handler uiHandler;

	public ArrayListBaseAdapter(Context context, Handler uiHandler)
	{
		mContext = context;
		this.uiHandler = uiHandler;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}


	/**
	 * This bulk append does not notify observers, so callers must call notifyDataSetChanged
	 * themselves afterwards.
	 */
	public void addList(ArrayList<T> list)
	{
		mArray.addAll(list);
	}

	public void addItem(final T item)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mArray.add(item);
				notifyDataSetChanged();
			}
		});
	}


	/**
	 * Removes only the first element equal to item; if none matches, the list is unchanged but
	 * observers are still notified.
	 */
	public void removeItem(final T item)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mArray.remove(item);
				notifyDataSetChanged();
			}
		});
	}


	@Override
	public int getCount()
	{
		return mArray.size();
	}

	@Override
	public T getItem(int position)
	{
		return mArray.get(position);
	}

	/**
	 * The id is just the position, so an item's id shifts when an earlier item is removed.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
