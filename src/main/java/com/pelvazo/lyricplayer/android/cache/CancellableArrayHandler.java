package com.pelvazo.lyricplayer.android.cache;

import java.util.ArrayList;

/**
 * Cancellable array handler with page support.
 * Page have 2 properties : index and size.
 * Start index is index * size.
 */
class CancellableArrayHandler<T> extends CancellableHandler<ArrayList<T>> {

	private int mPageIndex;
	private int mPageSize;

	public CancellableArrayHandler(
			CacheDataHandler<ArrayList<T>> handler, int pageIndex, int pageSize) {
		super(handler);
		mPageIndex = pageIndex;
		mPageSize = pageSize;
	}
	
	/**
	 * Page 2 with size 8 starts at 16; the end index 24 is exclusive.
	 */
	public int getStartIndex() {
		return mPageIndex * mPageSize;
	}
	public int getEndIndex() {
		return (mPageIndex + 1) * mPageSize;
	}
	public int getPageSize() {
		return mPageSize;
	}
	public int getPageIndex() {
		return mPageIndex;
	}
	
}
