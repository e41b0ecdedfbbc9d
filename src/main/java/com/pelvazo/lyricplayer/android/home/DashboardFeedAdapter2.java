/*
 * Adapter for feed items followed by two special rows, RETRY and then EXPANDING. Special rows use
 * their enum ordinal as both id and view type. Feed items use DashboardSpecialView.count plus
 * their index as id and share the single view type count, so the two ranges never collide. Column
 * count and item width are fixed at construction from the screen width, which is why the fragment
 * rebuilds the adapter on configuration changes.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Resources;
import android.support.v4.widget.StaggeredGridView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;

final class DashboardFeedAdapter2 extends BaseAdapter {

	final DashboardFeedFragmentStaggeredBase owner;
	private ArrayList<DashboardSpecialView> specialViews;
	public final int itemWidth;
	public final int columnCount;

	public DashboardFeedAdapter2(DashboardFeedFragmentStaggeredBase owner) {
		this.owner = owner;
		Resources r = owner.getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();

		this.specialViews = new ArrayList<DashboardSpecialView>();
		this.specialViews.add(DashboardSpecialView.RETRY);
		this.specialViews.add(DashboardSpecialView.EXPANDING);

		int dim = r.getDimensionPixelSize(R.dimen.dashboard2_feeddataitem_width);
		// Width divided by item width, rounded up only from a fraction of .75. For example,
		// 1080/400 = 2.7 + .25 gives 2 columns, and 1100/400 = 2.75 + .25 gives 3. The result is
		// then clamped to 1..5.
		int columnCount = (int)(((float)displayMetrics.widthPixels) / ((float)(dim)) + 0.25f);
		columnCount = Math.min(Math.max(1, columnCount), 5);
		Log.debug("DashboardFeedFragmentStaggeredBase["
				+ owner.feedState.feed + "]"
				+ "::Adapter::Adapter:"
				+ " src.w=" + displayMetrics.widthPixels
				+ " calc.col.cnt=" + ((int)(((float)displayMetrics.widthPixels) / ((float)(dim)) + 0.25f))
				+ " base.col.cnt=" + columnCount
			);

		// itemWidth uses the clamped base count before feedState.columns is applied. For example,
		// 1080/2 = 540, and it stays 540 even if the feed asks for more columns.
		this.itemWidth = displayMetrics.widthPixels / columnCount;
		this.columnCount = Math.max(columnCount,owner.feedState.columns);
	}


	// ListAdapter
	@Override
	public final int getCount() {
		return this.specialViews.size() + this.owner.feedState.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Rows are resolved through getItemId in getView, not through getItem.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		int id;
		if (position >= 0
				&& position < getCount())
		{
			// backwardCount is the number of feed items, and positions from it onward are special
			// rows. With 3 items, positions 0..2 get ids count+0..count+2, position 3 gets RETRY's
			// ordinal and position 4 gets EXPANDING's. Out-of-range positions give -1.
			int backwardCount = getCount() - this.specialViews.size();
			if (position >= backwardCount) {
				id = this.specialViews.get(position - backwardCount).ordinal();
			} else {
				id = DashboardSpecialView.count + position;
			}
		} else {
			id = -1;
		}
		return id;
	}

	@Override
	public final int getViewTypeCount() {
		// One view type per special value plus one shared by all feed items.
		return DashboardSpecialView.count + 1;
	}

	@Override
	public final int getItemViewType(int position) {
		int viewType;
		if (position >= 0
				&& position < getCount())
		{
			int backwardCount = getCount() - this.specialViews.size();
			if (position >= backwardCount) {
				viewType = this.specialViews.get(position - backwardCount).ordinal();
			} else {
				viewType = DashboardSpecialView.count;
			}
		} else {
			viewType = -1;
		}
		return viewType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int id = (int) getItemId(position);
		if (id >= 0) {
			View result = convertView;
			DashboardSpecialView message;
			// Ids below count decode to a special value; the rest decode to item index id - count.
			if (id < DashboardSpecialView.count) {
				message = DashboardSpecialView.values()[id];
			} else {
				message = null;
			}
			// A recycled view is reused as is; the view type keeps its layout matching the row.
			if (result == null) {
				int layoutResId;
				if (message != null) {
					// For special rows, textResId is the layout that is inflated.
					layoutResId = message.textResId;
				} else {
					layoutResId = this.owner.feedState.itemLayoutResId;
				}
				result = owner.getLayoutInflater(null).inflate(layoutResId, parent, false);
				result.setClickable(true);
				if (message != null) {
					// Special views span all columns
					StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams();
					lp.a = this.columnCount;
					result.setLayoutParams(lp);
				}
			}
			if (message != null) {
				switch (message) {
				case RETRY: {
						// Retry content shows only when idle with an error; GONE collapses the row
						// otherwise.
						boolean showRetry =
								!this.owner.feedState.isLoading()
									&& this.owner.feedState.hasError();
						result.findViewById(R.id.dashboard2_retry_content)
								.setVisibility(showRetry ? View.VISIBLE : View.GONE);
						ViewUtils.setClickListener(result, this.owner.retryClickListener);
					} break;
				case EXPANDING: {
						// The expanding indicator shows only during a next-page load: items are
						// present, a page exists and loading is in progress.
						boolean showExpanding =
								!this.owner.feedState.items.isEmpty()
									&& this.owner.feedState.hasPage()
									&& this.owner.feedState.isLoading();
						result.findViewById(R.id.dashboard2_expanding_content)
								.setVisibility(showExpanding ? View.VISIBLE : View.GONE);
					} break;
				default:
					break;
				}
			} else {
				this.owner.feedController.bindItem(this.owner.feedState.items.get(id - DashboardSpecialView.count), result, itemWidth);
			}
			return result;
		} else {
			// Invalid positions return convertView untouched.
			return convertView;
		}
	}
}
