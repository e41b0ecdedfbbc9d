/*
 * Backs a list of images loaded from URLs. Subclasses supply each row's URL and, optionally, a
 * default image resource. getView reuses or creates a RemoteImageView2 tied to the shared loader
 * and bitmap type. The item list is copied at construction and in updateData, which also notifies
 * observers.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.BitmapCache.BitmapType;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteImageViewAdapterAbs<T> extends BaseAdapter {
	private BitmapType mBitmapType;
	private RemoteImageLoader mImageLoader;
	private boolean mDefaultArtVisible;
	private List<T> mData;
	private Context mContext;
	
	private static final int NO_IMAGE_RES_ID = -1;

	public <RealT extends T> RemoteImageViewAdapterAbs(List<RealT> data, RemoteImageLoader imageLoader, BitmapType bitmapType, Context ctx) {
		// Copying into a new list lets items of any subtype RealT be held as T, and later changes
		// to the caller's list do not reach the adapter.
		mData = new ArrayList<T>(data);
		mImageLoader = imageLoader;
		mBitmapType = bitmapType;
		mContext = ctx;
	}

	public <RealT extends T> void updateData(List<RealT> data) {
		mData = new ArrayList<T>(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Applies only to views bound after this call, because nothing is refreshed here.
	 */
	public void setDefaultImageVisible(boolean visible) {
		mDefaultArtVisible = visible;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	public T getTypedItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different item after updateData reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		RemoteImageView2 img;
		// A recycled view is cast to RemoteImageView2 and is expected to be initialized already,
		// so initialize runs only on fresh views.
		if (convertView == null) {
			img = new RemoteImageView2(mContext);
			img.initialize(mImageLoader, mBitmapType);
		} else {
			img = (RemoteImageView2) convertView;
		}
		int resId = getDefaultImageResId();
		// The placeholder is shown only when it is enabled and a subclass returns a real resource
		// id. Otherwise it is cleared, so a recycled view does not keep an earlier row's image.
		if (mDefaultArtVisible && resId != NO_IMAGE_RES_ID) {
			img.setDefaultImgResId(resId);
		} else {
			img.setDefaultImage(null);
		}
		
		img.setUrl(getUrl(position));
		// The tag carries the row's item, so click handlers can read it back from the view.
		img.setTag(getItem(position));

		return img;
	}

	protected abstract String getUrl(int position);
	
	/**
	 * The sentinel -1 means no placeholder image; subclasses override this to supply one.
	 */
	protected int getDefaultImageResId() {
		return NO_IMAGE_RES_ID;
	}
}
