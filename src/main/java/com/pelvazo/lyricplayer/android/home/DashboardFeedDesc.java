/*
 * Holds one dashboard feed's settings and loaded items, and loads them through a cache supplied by
 * the subclass, which calls back through this CacheDataHandler. startRefreshing requests page 0
 * and resets paging; startExpanding requests the next page, or the current partly filled one.
 * Cache callbacks copy data into mItems and notify mOwnerData, which must be set before loading.
 * mTask marks a load in progress until onStopLoad or stopLoading clears it. State goes into a
 * Bundle under keys prefixed with the feed id, and isDataTooOld uses the elapsed-time stamp to
 * decide whether a refresh is due.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.BaseFeedCacheArrayItem;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

import java.util.ArrayList;

public abstract class DashboardFeedDesc implements CacheDataHandler<ArrayList<SongboxListItemInfo>> {

	/**
	 * Both limits are in seconds; isDataTooOld converts them to milliseconds.
	 */
	private static final long MAX_AUTO_REFRESH_TIME		= 60 * 60 * 8; // 8 hours, hard limit
	private static final long AUTO_REFRESH_TIME			= 60 * 60 * 2; // 2 hours; used when the cache has no refresh interval

	/**
	 * Implemented by the dashboard owner; it gets load-completion and data-change notices and
	 * supplies the DataCache that getCache reads.
	 */
	public interface OwnerData {
		void onLoadingCompleted(DashboardFeedDesc desc);

		void onDataChanged(DashboardFeedDesc desc);

		DataCache getDataCache();
	}

	public final DashboardFeed mId;
	public final boolean mUserRequired;
	public final int mSelectorId;
	public final int mItemLayoutId;
	public final int mPageSize;
	public final boolean mPaginate;
	public final int mTitle;
	public final int mColumnCountMin;

	public final PelvaZoAnalytics.TwAnalyticScreen mAnalyticsScreen;

	public ArrayList<SongboxListItemInfo> mItems;
	public int mLastPage; // -1: normal load (or reload), no expanding yet; >=0: expanding

	/**
	 * Handle of the running load; non-null means loading.
	 */
	public Cancellable mTask;
	public NetworkDataError mLastError;

	public long mLastRefreshTime; // milliseconds

	public OwnerData mOwnerData;

	public DashboardFeedDesc(DashboardFeed id,
							 boolean userRequired,
							 int selectorId,
							 int itemLayoutId,
							 int pageSize,
							 boolean paginate,
							 int columnCountMin,
							 int title,
							 PelvaZoAnalytics.TwAnalyticScreen analyticsScreen) {
		mId = id;
		mUserRequired = userRequired;
		mSelectorId = selectorId;
		mItemLayoutId = itemLayoutId;
		mPageSize = pageSize;
		mPaginate = paginate;
		mColumnCountMin = columnCountMin;
		mTitle = title;
		mAnalyticsScreen = analyticsScreen;

		mItems = new ArrayList<SongboxListItemInfo>();
		mLastPage = -1; // single-page load
	}

	public void stopLoading() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	@Override
	public void onStartLoad() {
	}

	@Override
	public void onStopLoad() {
		Log.d("DashboardFeedDesc::" + mId.name() + "::onStopLoad: ");
		// The task is cleared before notifying, so the owner sees isLoadingInProgress as false
		// inside onLoadingCompleted.
		mTask = null;
		if (mOwnerData != null) {
			mOwnerData.onLoadingCompleted(this);
		}
	}

	@Override
	public void onCacheDataReady(ArrayList<SongboxListItemInfo> data) {
		// Equal lists skip the copy and the onDataChanged notice; null data never equals the
		// non-null mItems, so it clears the list and notifies.
		if (mItems.equals(data)) {
			Log.d("DashboardFeedDesc::" + mId.name() + "::onCacheDataReady: cnt=" + (data != null? data.size() : 0) + " - no change");
		}
		else {
			Log.d("DashboardFeedDesc::" + mId.name() + "::onCacheDataReady: cnt=" + (data != null? data.size() : 0));
			mItems.clear();
			if (data != null && data.size() > 0) {
				mItems.addAll(data);
			}

			if (mOwnerData != null) {
				mOwnerData.onDataChanged(this);
			}
		}
	}

	@Override
	public void onCacheDataError(NetworkDataError err, int errorCode) {
		Log.d("DashboardFeedDesc::" + mId.name() + "::onCacheDataError: err=" + err);
		// Only recorded; isLoadingFailed reports it until startRefreshing or startExpanding clears
		// it.
		mLastError = err;
	}

	private static final String KEY_ITEMS					= ".items";
	private static final String KEY_LAST_PAGE				= ".last_page";
	private static final String KEY_LAST_ERROR				= ".last_error";
	private static final String KEY_LAST_REFRESH_TIME		= ".last_refresh_time";

	private String getKeyBase(String keyBase) {
		// Example: keyBase "dash" for USER gives "dash_USER", so several feeds can share one
		// Bundle.
		return keyBase + "_" + mId.name();
	}

	public void onRestoreState(Bundle savedInstanceState, String keyBase) {

		if (savedInstanceState != null) {
			keyBase = getKeyBase(keyBase);

			ArrayList<SongboxListItemInfo> si = savedInstanceState.getParcelableArrayList(keyBase + KEY_ITEMS);

			mItems.clear();

			if (si != null && si.size() > 0) {
				mItems.addAll(si);
			}
			// getInt returns 0 for a missing key, which isLastLoadingExpanding reads as expanding.
			mLastPage = savedInstanceState.getInt(keyBase + KEY_LAST_PAGE);

			String st = savedInstanceState.getString(keyBase + KEY_LAST_ERROR);
			// A missing or unknown error name leaves mLastError unchanged.
			if (!TextUtils.isEmpty(st)) {
				try {
					mLastError = NetworkDataError.valueOf(st);
				} catch (Exception e) {
				}
			}

			mLastRefreshTime = savedInstanceState.getLong(keyBase + KEY_LAST_REFRESH_TIME);
		}
	}

	public void onSaveInstanceState(Bundle outState, String keyBase) {

		keyBase = getKeyBase(keyBase);
		outState.putParcelableArrayList(keyBase + KEY_ITEMS, mItems);
		outState.putInt(keyBase + KEY_LAST_PAGE, mLastPage);
		if (mLastError != null) {
			outState.putString(keyBase + KEY_LAST_ERROR, mLastError.name());
		}
		outState.putLong(keyBase + KEY_LAST_REFRESH_TIME, mLastRefreshTime);
	}

	public boolean isLastLoadingExpanding() {
		return mLastPage >= 0; // if it's the initial (or the single) batch of data, then it's not expanding
	}

	public boolean isLoadingFailed() {
		return mLastError != null;
	}

	public boolean isLoadingInProgress() {
		return mTask != null;
	}

	public void startRefreshing() {
		stopLoading();
		mLastPage = -1;
		mLastError = null;
		// Stamped when the request starts, not when it succeeds, so isDataTooOld measures from the
		// last attempt.
		mLastRefreshTime = getTimestamp();
		BaseFeedCacheArrayItem<SongboxListItemInfo> cache = getCache();

		// reset this flag for this user action
		cache.setIgnoreRefreshInterval(false);
		// Page 0 with mLastPage -1 marks a fresh load, so isLastLoadingExpanding returns false.
		mTask = cache.getData(this, 0, mPageSize);
	}

	public boolean startExpanding() {
		boolean out = true;

		// Non-paginated feeds start no request and return false.
		if (!mPaginate) {
			out = false;
		}
		else {
			boolean retry = mLastError != null && mLastPage >= 0; // the previous expanding request failed, ask for the same page again
			mLastError = null;
			// Example with page size 10: 25 items give page 2, the partly filled one. From
			// mLastPage -1 that page is requested. A later call with mLastPage 2 and still 25
			// items asks for page 3, or for page 2 again if the previous expansion failed.
			int currPageParam = mItems.size() / mPageSize; // current page
			if (mLastPage >= currPageParam) { // we're already in expanding mode, and have seen all data in "mItems", so ask for next page

				if (!retry) {
					mLastPage++;
				}
			}
			else { // ask for the current page in "mItems" (we might have a partially filled page at the end)

				mLastPage = currPageParam;
			}
			mTask = getCache().getData(this, mLastPage, mPageSize);
		}
		return out;
	}

	private long getTimestamp() {
		return SystemClock.elapsedRealtime(); // keeps counting during deep sleep, so the given interval is measured in real time
	}
	public boolean isDataTooOld() {
		boolean out = true;

		// No items or no stamp counts as too old, and so does a stamp later than now or a cache
		// set to ignore its interval.
		if (mItems.isEmpty() || mLastRefreshTime <= 0) {
			out = true;
		}
		else {
			long now = getTimestamp();
			if (mLastRefreshTime > now) { // the clock went backwards
				out = true;
			}
			else {
				BaseFeedCacheArrayItem<SongboxListItemInfo> cache = getCache();
				if (cache.isIgnoreRefreshInterval()) {
					out = true;
				}
				else {
					// A positive interval in seconds is capped at 8 hours, and zero or negative
					// falls back to 2 hours. Example: 36000 s becomes 28800 s, so data stamped
					// more than 28,800,000 ms ago is too old.
					long interval = cache.getRefreshInterval();
					if (interval > 0) {
						if (interval > MAX_AUTO_REFRESH_TIME) {
							interval = MAX_AUTO_REFRESH_TIME;
						}
					}
					else {
						interval = AUTO_REFRESH_TIME;
					}

					interval *= 1000; // from seconds to milliseconds

					if (mLastRefreshTime <= now - interval) {
						out = true;
					}
					else {
						out = false;
					}
				}
			}
		}

		return out;
	}

	public abstract BaseFeedCacheArrayItem<SongboxListItemInfo> getCache();

}
