/*
 * Generic list adapter backed by an ArrayList, leaving row views to subclasses. Single-item adds
 * and removals are posted to the supplied handler. The list change and the notifyDataSetChanged
 * call therefore happen together on that handler's thread.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListBaseAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	protected final Handler uiHandler;
	protected final ArrayList<T> mArray = new ArrayList<T>();
    protected final LayoutInflater mInflater;
    
	public ArrayListBaseAdapter(final Context context, final Handler uiHandler) {
		super();
		mContext = context;
		this.uiHandler = uiHandler;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends on the calling thread and sends no change notification, so the caller decides when
	 * the view refreshes.
	 */
	public void addList(ArrayList<T> list){
		mArray.addAll(list);
	}
	
	public void addItem(final T item) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				mArray.add(item);
				notifyDataSetChanged();
			}
		});
	}
	
	public void removeItem(final T item) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Removes only the first element equal to item; an absent item leaves the list
				// unchanged but still triggers a refresh.
				mArray.remove(item);
				notifyDataSetChanged();
			}
		});
	}

	public int getCount() {
		return mArray.size();
	}

	public T getItem(int index) {
		return mArray.get(index);
	}
	
	public abstract View getView(int i, View v, ViewGroup vg);

	/**
	 * The position itself serves as the id.
	 */
	public long getItemId(int id) {
		return id;
	}
}
