/*
 * Adds to the array cache item a refresh interval, which stays at -1 until a subclass sets it, and
 * a flag that callers can set to ask that the interval be ignored.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.Log;

import java.io.Serializable;

abstract public class BaseFeedCacheArrayItem<V extends Serializable> extends
		BaseCacheArrayItem<V> {

	private int mRefreshInterval;
	private boolean mIgnoreRefreshInterval;

	public BaseFeedCacheArrayItem(DataCache dataCache) {
		super(dataCache);
		// Starting at -1 means the first call to setRefreshInterval with any other value stores it
		// and logs it.
		mRefreshInterval = -1;
	}

	public int getRefreshInterval() {
		return mRefreshInterval;
	}
	protected void setRefreshInterval(int value) {
		// An unchanged value is skipped, so only real changes reach the log.
		if (mRefreshInterval != value) {
			Log.d(this.getClass().getSimpleName() + "::setRefreshInterval: new=" + value + " was=" + mRefreshInterval);
			mRefreshInterval = value;
		}
	}
	public boolean isIgnoreRefreshInterval() {
		return mIgnoreRefreshInterval;
	}
	public void setIgnoreRefreshInterval(boolean value) {
		mIgnoreRefreshInterval = value;
	}

}
