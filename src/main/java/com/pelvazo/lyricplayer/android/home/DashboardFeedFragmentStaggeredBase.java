/*
 * Shows a paged dashboard feed in a staggered grid, with the loaded items and loading state kept
 * in a DashboardFeedDesc passed in by the subclass. onCreate installs OwnerData callbacks on that
 * descriptor, so finished loads and data changes come back here to refresh the adapter and the
 * progress UI. The adapter lists every feed item and then two full-width footers, retry and
 * expanding. A bottom overscroll or a retry click asks the descriptor for the next page, and
 * showing the fragment reloads when the feed is empty or stale. Loading and helper tasks are
 * stopped in both onDestroyView and onDestroy.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.StaggeredGridView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.view.StaggeredGridViewExt;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.activity.AbsStaggeredGridFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

abstract class DashboardFeedFragmentStaggeredBase extends AbsStaggeredGridFragment implements DashboardFeedHelper.FeedScreen {
	/**
	 * Bundle key for the descriptor state, prefixed with the class's canonical name so it does not
	 * clash with other keys in the same bundle.
	 */
	private final static String
		KEY_BASE = DashboardFeedFragmentStaggeredBase.class.getCanonicalName(),
		KEY_FEED_BASE = KEY_BASE + ".feedstate";

	private View.OnClickListener
		mRetryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no items loaded, retry means a full reload; otherwise it retries the next
				// page.
				if(mDesc.mItems.isEmpty()) {
					refreshFeedData();
				}
				else {
					expandFeedDataToBottom();
				}
			}

		};
	final DashboardFeedDesc mDesc;
	private DashboardFeedHelper mHelper;
	/**
	 * Last configuration seen; updateFrom returns a bit mask of the fields that changed, which
	 * decides whether the adapter (and with it the column count) is rebuilt.
	 */
	private Configuration
		mConfiguration;

	public DashboardFeedFragmentStaggeredBase(DashboardFeedDesc desc) {
		mDesc = desc;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mConfiguration = new Configuration();
		mHelper = new DashboardFeedHelper(getFragmentActivity(), this, savedInstanceState) ;

		// Assigning OwnerData links the descriptor to this fragment; any earlier owner's callbacks
		// are replaced.
		mDesc.mOwnerData = new DashboardFeedDesc.OwnerData() {

			@Override
			public void onLoadingCompleted(DashboardFeedDesc sender) {
				adjustFeedDataUi();
			}

			@Override
			public void onDataChanged(DashboardFeedDesc sender) {
				getAdapter().notifyDataSetChanged();
				adjustFeedDataUi();
				// An expanding load appends to the bottom, so the scroll position is kept; any
				// other load starts over from the top.
				if(!mDesc.isLastLoadingExpanding()) {
					getListView().setSelectionToTop();
				}
			}

			@Override
			public DataCache getDataCache() {
				return getFragmentActivity().getDataCache();
			}

		};
		// Reads the descriptor state under the same key that onSaveInstanceState writes.
		if(savedInstanceState != null) {
			mDesc.onRestoreState(savedInstanceState, KEY_FEED_BASE);
		}
	}
	
	@Override
	public void onPause() {
		// The helper is paused before the superclass and resumed after it.
		mHelper.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mHelper.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = R.layout.dashboard2_page_standalone_staggered;
		// The embedded layout is used only when the current view pager is a
		// DashboardHelper.HeadScreen; otherwise the standalone layout stays.
		ViewPagerFragment viewPager = getScreenNavigator().getCurrentViewPager();
		if(viewPager instanceof DashboardHelper.HeadScreen) {
			layout = R.layout.dashboard2_page_staggered;
		}
		View view = inflater.inflate(layout, container, false);
		StaggeredGridViewExt content = (StaggeredGridViewExt) view.findViewById(android.R.id.list);
		content.setItemMargin(getResources().getDimensionPixelSize(R.dimen.dashboard2_padding));
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int configChange = mConfiguration.updateFrom(newConfig);
		Log.d("DashboardFragment::onConfigurationChanged: configChange=" + Integer.toHexString(configChange));

		// The adapter is rebuilt every time so its column count is recomputed from the new screen
		// width; the setListAdapter override then applies it to the grid.
		setListAdapter(new Adapter());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		{	StaggeredGridViewExt view = getListView();
			if(view != null) {
				view.setListener(new StaggeredGridViewExt.Listener() {

					@Override
					public boolean handleOverscroll(int distance) {
						boolean out = false;
						// Only a negative distance starts expansion, and the scroll check refuses
						// after a load error; the listener always returns false.
						if(distance < 0 && canExpandFeedDataToBottomFromScroll()) {
							Log.d("DashboardFeedFragmentStaggeredBase::onActivityCreated::handleOverscroll: issue expandListDownward");
							expandFeedDataToBottom();
						}
						return out;
					}

				});
			}
		}
		{	Configuration newConfig = getResources().getConfiguration();
			int configChange = mConfiguration.updateFrom(newConfig);
			Log.d("DashboardFeedFragmentStaggeredBase::onActivityCreated: configChange=" + Integer.toHexString(configChange));

			// A new adapter is built only when the configuration changed since the last snapshot
			// or no adapter exists yet.
			if(configChange != 0 || getAdapter() == null) {
				setListAdapter(new Adapter());
			}
		}
		restoreListViewState(savedInstanceState);
		adjustFeedDataUi();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mDesc.onSaveInstanceState(outState, KEY_FEED_BASE);
	}

	@Override
	public void onFragmentShow() {
		super.onFragmentShow();

		// Auto-reload runs only while idle, and only for an empty feed whose last load did not
		// fail, or for stale data; a failed empty feed waits for the retry footer instead.
		if(!mDesc.isLoadingInProgress()
			&& ((mDesc.mItems.isEmpty() && !mDesc.isLoadingFailed())
				|| mDesc.isDataTooOld() )
		) {
			refreshFeedData();
		}
	}

	@Override
	public void onDestroyView() {
		// Also called from onDestroy, so tasks stop even when the view is destroyed first.
		stopTasks();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		stopTasks();
		super.onDestroy();
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		// Column counts come only from this class's own Adapter; other adapters leave the grid's
		// column count unchanged.
		if(adapter instanceof Adapter) {
			getListView().setColumnCount(((Adapter) adapter).mColumnCount);
		}
	} // setListAdapter

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return mDesc.mAnalyticsScreen;
	}
	
	@Override
	public String getFragmentTitle(boolean inStandaloneMode) {
		return getString(mDesc.mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item is consumed here; any other item falls through to the superclass.
		boolean out = true;
		int id = item.getItemId();
		if (id == R.id.menu_refresh) {
			refreshFeedData();
		} else {
			out = false;
		}
		if (!out) {
			out = super.onOptionsItemSelected(item);
		}
		return out;
	}
	
	private void stopTasks() {
		mHelper.stopSocialTasks();
		mDesc.stopLoading();
	}

	private boolean canExpandFeedDataToBottomFromScroll() {
		return canExpandFeedDataToBottom(true);
	}

	/**
	 * Expansion needs paging enabled, no load running and at least one item; with
	 * checkErrorFromScroll true it also needs no last error, so overscroll stops after a failure
	 * while a retry click (passing false) can still try again.
	 */
	private boolean canExpandFeedDataToBottom(boolean checkErrorFromScroll) {
		boolean out = false;
		if(mDesc.mPaginate && !mDesc.isLoadingInProgress()
			&& !mDesc.mItems.isEmpty()
			&& (!checkErrorFromScroll || mDesc.mLastError == null) )
		{
			out = true;
		}
		return out;
	}

	private int getExpandFeedDataToBottomAnticipation() {
		// One less than the page size, e.g. 19 for a page size of 20.
		return mDesc.mPageSize-1;
	}

	private void expandFeedDataToBottom() {
		if(canExpandFeedDataToBottom(false)) {
			mDesc.startExpanding();
			adjustFeedDataUi();
		}
	}

	private void refreshFeedData() {
		StaggeredGridViewExt listView = getListView();
		// Read before the grid is reset to the top, because after setSelectionToTop the grid would
		// always be at the top.
		boolean atTop = listView.isAtTop();
		mDesc.startRefreshing();
		adjustFeedDataUi();

		listView.setSelectionToTop();

		// When the fragment is visible, was already at the top and the outer scroller can scroll,
		// the outer scroller is moved to its origin as well.
		if(isFragmentShown() && atTop) {
			DashboardScrollView viewScroll = getSuperScroller();
			if(viewScroll != null && viewScroll.canChildScroll()) {
				openInfo();
			}
		}
	} // refreshFeedData

	private void adjustFeedDataUi() {
		// The progress zone shows only while loading an empty feed; the action bar animation runs
		// for any load that is not an expansion.
		boolean processing = false
			,showRefresh = false;
		if(mDesc.isLoadingInProgress()) {
			if(!mDesc.isLastLoadingExpanding()) {
				showRefresh = true;
			}
			if(mDesc.mItems.isEmpty()) {
				processing = true;
			}
		}
		{	View view = findViewById(R.id.progress_zone);
			if(view != null) {
				view.setVisibility(processing? View.VISIBLE: View.INVISIBLE);
			}
		}
		// Redraws the footers, so tuneSpecialView applies the new loading state.
		getListView().invalidateViews();
		if(isFragmentShown()) {
			getFragmentActivity().getActionBarHelper().setRefreshAnimating(showRefresh);
		}
	} // adjustFeedDataUi

	private Adapter getAdapter() {
		return (Adapter) getListAdapter();
	}

	private void tuneSpecialView(DashboardSpecialView specialId, View view) {
		boolean show;
		switch(specialId) {
		case RETRY:
			// The retry footer shows only after a failed load that is no longer running; the click
			// listener is set again on every bind.
			show = !mDesc.isLoadingInProgress() && mDesc.isLoadingFailed();
			view.findViewById(R.id.dashboard2_retry_content).setVisibility((show? View.VISIBLE: View.GONE));
			ViewUtil.setOnClickListener(view, mRetryClickListener);
			break;

		case EXPANDING:
			// The expanding footer shows only while a page is being appended to a non-empty feed.
			show = !mDesc.mItems.isEmpty() && mDesc.isLastLoadingExpanding() && mDesc.isLoadingInProgress();
			view.findViewById(R.id.dashboard2_expanding_content).setVisibility((show? View.VISIBLE: View.GONE));
			break;

		default:
			break;
		}
	}

	private DashboardScrollView getSuperScroller() {
		return DashboardScrollView.getSuperScroller(getView());
	} // getSuperScroller

	private void openInfo() {
		DashboardScrollView viewScroll = getSuperScroller();
		if(viewScroll != null) {
			viewScroll.smoothScrollTo(0, 0);
		}
	} // openInfo

	// FeedScreen methods:

	@Override
	public DashboardFeedDesc getDesc() {
		return mDesc;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public IAnalyticsProvider getAnalyticsProvider() {
		return this;
	}

	@Override
	public void updateDataViewByInnerView(View view, SongboxListItemInfo item) {
		getAdapter().updateDataViewByInnerView(view, item);
	}

	@Override
	public void invalidateDataViews() {
		getListView().invalidateViews();
	}


	private class Adapter extends BaseAdapter {
		private final static int
			COLUMN_COUNT_MAX = 5;
		public final int
			mArtMaxSize;
		public final int
			mColumnCount;
		private ArrayList<DashboardSpecialView>
			mFooterIds;

		public Adapter() {
			Resources
				res = getResources();
			DisplayMetrics
				metrics = res.getDisplayMetrics();

			mFooterIds = new ArrayList<DashboardSpecialView>();
			mFooterIds.add(DashboardSpecialView.RETRY);
			mFooterIds.add(DashboardSpecialView.EXPANDING);

			// Width divided by item width, plus 0.25 and truncated, so a fraction of 0.75 or more
			// rounds up; e.g. 1080/400 = 2.7 gives 2, while 1080/380 ≈ 2.84 gives 3; the result is
			// then clamped to 1..5.
			int colCountCalc = (int) (metrics.widthPixels / (float) res.getDimensionPixelSize(R.dimen.dashboard2_feeddataitem_width) + 0.25f)
				,colCount = Math.min(Math.max(1, colCountCalc), COLUMN_COUNT_MAX);

			Log.d("DashboardFeedFragmentStaggeredBase["+mDesc.mId+"]::Adapter::Adapter: src.w="+metrics.widthPixels+" calc.col.cnt="+colCountCalc+" base.col.cnt="+colCount);
			// Uses the clamped count before mColumnCountMin is applied, e.g. 1080/2 = 540 even
			// when the minimum raises the grid to 3 columns.
			mArtMaxSize = metrics.widthPixels/colCount;
			mColumnCount = Math.max(colCount, mDesc.mColumnCountMin);
		}

		@Override
		public int getCount() {
			// Feed items come first, then the two footers.
			return mFooterIds.size()+mDesc.mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			int out = -1;
			if(position >= 0 && position < getCount()) {
				// Index of the first footer; e.g. with 10 items the footers sit at positions 10
				// and 11.
				int footerOrg = getCount()-mFooterIds.size();
				if(position >= footerOrg) {
					// Footer IDs are the enum ordinals, all below COUNT, while item IDs are
					// position plus COUNT; getView relies on this split to tell them apart.
					out = mFooterIds.get(position-footerOrg).ordinal();
				}
				else {
					// NOTE: item IDs follow the special IDs
					out = position+DashboardSpecialView.COUNT;
				}
			}
			return out;
		}

		@Override
		public int getViewTypeCount() {
			// One view type per special view, plus one shared type for all data items.
			return DashboardSpecialView.COUNT+1;
		}

		@Override
		public int getItemViewType(int position) {
			int out = -1;
			if(position >= 0 && position < getCount()) {
				int footerOrg = getCount()-mFooterIds.size();
				if(position >= footerOrg) {
					out = mFooterIds.get(position-footerOrg).ordinal();
				}
				else {
					// Every data item shares the type COUNT; footers use their ordinal.
					out = DashboardSpecialView.COUNT;
				}
			}
			return out;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View out = convertView;
			int itemId = (int) getItemId(position);
			if(itemId >= 0) {
				// IDs below COUNT map back to a special view; larger IDs become item indexes after
				// subtracting COUNT.
				DashboardSpecialView specialId = itemId < DashboardSpecialView.COUNT? DashboardSpecialView.values()[itemId]: null;
				if(out == null) {
					out = getLayoutInflater(null).inflate((specialId != null? specialId.mLayoutId: mDesc.mItemLayoutId), parent, false);
					out.setClickable(true);
					if(specialId != null) {
						// Footers span all columns, so they sit across the full width below the
						// items.
						StaggeredGridView.LayoutParams params = new StaggeredGridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
						params.span = mColumnCount;
						out.setLayoutParams(params);
					}
				}
				if(specialId != null) {
					tuneSpecialView(specialId, out);
				}
				else {
					// Recycled views are rebound each time, so tuneDataView must set every field
					// for the new item.
					mHelper.tuneDataView(mDesc.mItems.get(itemId-DashboardSpecialView.COUNT), out, mArtMaxSize, true);
				}
			}
			return out;
		}

		/**
		 * Walks up the parent chain to the direct child of the grid; returns null for a null view,
		 * the grid itself, or a view that is not inside the grid.
		 */
		public View getDataViewByInnerView(View view) {
			View out = null;
			if(view != null) {
				StaggeredGridViewExt listView = getListView();
				if(view != listView) {
					for(;;) {
						ViewParent parent = view.getParent();
						if(parent == listView) {
							out = view;
							break;
						}
						if(!(parent instanceof ViewGroup)) {
							break;
						}
						view = (View) parent;
					}
				}
			}
			return out;
		}

		public void updateDataViewByInnerView(View view, SongboxListItemInfo item) {
			 // Ignored when the item is null or the view is not inside this grid.
			 if(item != null) {
				View dataView = getDataViewByInnerView(view);
				if(dataView != null) {
					mHelper.tuneDataView(item, dataView, mArtMaxSize, true);
					dataView.invalidate();
				}
			}
		}

	} // Adapter
} // DashboardFeedFragmentStaggeredBase
