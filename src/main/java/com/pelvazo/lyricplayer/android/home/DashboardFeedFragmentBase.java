/*
 * Shows one dashboard feed as a list whose rows each hold several feed items side by side,
 * followed by a retry footer and an "expanding" footer. The feed description mDesc owns the items
 * and the loading state; this fragment starts refreshes and page expansions on it, and the
 * OwnerData set in onCreate calls back so the adapter and progress views are redrawn. Scrolling
 * near the end of the list, overscrolling at the bottom, or tapping retry asks mDesc for the next
 * page. An empty header anchor at the top of the list can be resized from outside to push the
 * content down.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.view.ListViewExt;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * Subclasses supply the DashboardFeedDesc; the FeedScreen methods give DashboardFeedHelper the
 * description, the fragment, analytics and access to the data views it fills.
 */
abstract class DashboardFeedFragmentBase extends AbsListFragment implements DashboardFeedHelper.FeedScreen {

	private static final String KEY_BASE = DashboardFeedFragmentBase.class.getCanonicalName();
	/**
	 * Prefix for the keys mDesc writes to and reads from the saved-state bundle, so they do not
	 * clash with keys written by the superclass or the helper.
	 */
	private static final String KEY_FEED_BASE = KEY_BASE + ".feedstate";

	/**
	 * Shared with DashboardFeedHelper through getDesc; its items, paging settings and loading
	 * flags drive every count and visibility decision in this class.
	 */
	final DashboardFeedDesc mDesc;

	DashboardFeedHelper mHelper;
	/**
	 * Starts empty and takes the new values on each configuration change; the changed-field mask
	 * from updateFrom is only logged.
	 */
	private Configuration mConfiguration;
	private AbsListView.OnScrollListener mViewPagerScrollListener;
	private View mHeaderAnchor;
	/**
	 * Set by setAnchorHeight only when the height really changes, and cleared by the global layout
	 * listener once it has re-applied the scroll position, so unrelated layouts leave the list
	 * alone.
	 */
	private boolean mHeaderAnchorLayoutChanged;
	/**
	 * View from the inflated page layout whose top margin setAnchorHeight keeps equal to the
	 * anchor height.
	 */
	private View mLoadingSpacer;

	public DashboardFeedFragmentBase(DashboardFeedDesc desc) {
	    mDesc = desc;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfiguration = new Configuration();
		// Installed before state is restored and before the helper is built, so loading callbacks
		// from the description reach this fragment's adapter and progress views.
		mDesc.mOwnerData = new DashboardFeedDesc.OwnerData() {
			@Override
			public void onLoadingCompleted(DashboardFeedDesc sender) {
				adjustFeedDataUi();
			}
			@Override
			public void onDataChanged(DashboardFeedDesc sender) {
				getAdapter().notifyDataSetChanged();
				adjustFeedDataUi();
				// A refresh replaces the items, so the list jumps back to the first row; an
				// expansion only appends, so the reader keeps their place.
				if(!mDesc.isLastLoadingExpanding())
					getListView().setSelection(0);
			}
			@Override
			public DataCache getDataCache() {
				return getFragmentActivity().getDataCache();
			}
		};
		if(savedInstanceState!=null) {
		    mDesc.onRestoreState(savedInstanceState,KEY_FEED_BASE);
		}
		this.mHelper = new DashboardFeedHelper(getFragmentActivity(),this,savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View out;
		// The standalone layout is the default; the in-pager layout is used only when the current
		// view pager is the dashboard pager.
		int LayoutId = R.layout.dashboard2_page_standalone;
		ViewPagerFragment vpf = getScreenNavigator().getCurrentViewPager();
		if(vpf instanceof ViewPagerFragmentDashboard) 
			LayoutId = R.layout.dashboard2_page;
		out = inflater.inflate(LayoutId,container,false);
		
		//create anchor header & setup it
		mHeaderAnchor = new View(getContext());
		mHeaderAnchor.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		// Registered per created view and removed again in onDestroyView, when the anchor is
		// dropped.
		mHeaderAnchor.getViewTreeObserver().addOnGlobalLayoutListener(mHeaderAnchorLayoutListener);

		//get loading spacer
		mLoadingSpacer = out.findViewById(R.id.spacer);
		return out;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int c = mConfiguration.updateFrom(newConfig);
		Log.d("DashboardFragment::onConfigurationChanged: configChange="+Integer.toHexString(c));
		// Column count and item sizes are fixed when an Adapter is constructed from the current
		// display metrics, so a new one is built; the scroll state is captured first and
		// re-applied so the list stays at the same place.
		ListScrolledState lss = getListScrolledState();
		resetAdapter();
		setListScrolledState(lss);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ListView list = getListView();
		if(list!=null) {
			list.setOnScrollListener(
					new ListViewExt.OnScrollListenerExt() {
						// Lets onScrollStateChanged act once per state transition instead of on
						// repeated reports of the same state.
						private int mLastScrollState = SCROLL_STATE_IDLE;
	
						@Override
						public void onScrollStateChanged(AbsListView view, int state) {
							if(state!=mLastScrollState) {
								mLastScrollState = state;
								// Below Gingerbread the end-of-list check also runs when a touch
								// scroll starts. Example: with a page size of 10 the anticipation
								// is 9, so with 20 rows, first visible 8 and 3 children, 8+3+9 =
								// 20 >= 20 and the next page is requested.
								if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD && 
										canExpandFeedDataToBottomFromScroll() && 
										mLastScrollState == SCROLL_STATE_TOUCH_SCROLL) 
								{
									final int count = view.getCount();
									final int childCount = view.getChildCount();
									final int first = view.getFirstVisiblePosition();
									if(count>0 && first + childCount + getExpandFeedDataToBottomAnticipation() >= count) {
										Log.d("DashboardFeedFragmentBase::onActivityCreated::onScrollStateChanged: issue expandListDownward");
										expandFeedDataToBottom();
									}
								}
							}
							// Forwarded after the feed's own handling so the outer listener sees
							// every state change.
							if(mViewPagerScrollListener!=null) {
								mViewPagerScrollListener.onScrollStateChanged(view,state);
							}
						}
	
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// Calls made while idle, such as after layout or a data change, are
							// ignored; only scrolling that reaches within the anticipation of the
							// end requests the next page.
							if(mLastScrollState!=SCROLL_STATE_IDLE && totalItemCount>0 &&
									firstVisibleItem + visibleItemCount + getExpandFeedDataToBottomAnticipation() >= totalItemCount) 
							{
								if(canExpandFeedDataToBottomFromScroll()) {
									Log.d("DashboardFeedFragmentBase::onActivityCreated::onScroll: issue expandListDownward");
									expandFeedDataToBottom();
								}
							}
							if(mViewPagerScrollListener!=null) {
								mViewPagerScrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
							}
						}
	
						@Override
						public void onOverscrollVert(AbsListView view, boolean isBottom) {
							// Pulling past the bottom requests the next page directly, without the
							// position test used by the scroll callbacks.
							if(isBottom) {
								if(canExpandFeedDataToBottomFromScroll()) {
									Log.d("DashboardFeedFragmentBase::onActivityCreated::onOverscrollVert: issue expandListDownward");
									expandFeedDataToBottom();
								}
							}
						}
					});
		}
		// The adapter is built here rather than in onCreateView because its constructor inflates a
		// sample item against getListView, which needs the created view.
		resetAdapter();
		restoreListViewState(savedInstanceState);
		adjustFeedDataUi();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The description and the helper both write into the same bundle; the description's
		// entries sit under KEY_FEED_BASE.
		mDesc.onSaveInstanceState(outState,KEY_FEED_BASE);
		mHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		// Loads only when nothing is loading and either the feed is empty with no failed load, or
		// its data is too old; an empty feed whose load failed waits for retry or a manual refresh
		// instead of reloading on every show.
		if(!mDesc.isLoadingInProgress() && ( ( mDesc.mItems.isEmpty() && !mDesc.isLoadingFailed()) || mDesc.isDataTooOld() ) ) {
			refreshFeedData();
		}
	}
	
	@Override
	public void onPause() {
		mHelper.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mHelper.onResume();
	}	
	
	@Override
	public void onDestroyView() {
		// Stops the helper's social tasks and the feed loading before the views go away, so their
		// callbacks do not run against a released list; onDestroy repeats the same stop.
		stopTasks();
		if(mHeaderAnchor!=null) {
			ViewUtil.removeOnGlobalLayoutListener(mHeaderAnchor.getViewTreeObserver(),mHeaderAnchorLayoutListener);
		}
		mHeaderAnchor = null;
		mLoadingSpacer = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		stopTasks();
		super.onDestroy();
	}
	
	//FeedScreen methods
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
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return mDesc.mAnalyticsScreen;
	}
	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		// mTitle is a string resource id; the isSingleFragment flag does not change the title.
		return getString(mDesc.mTitle);
	}
	@Override
	public void invalidateDataViews() {
		getListView().invalidateViews();
	}
	@Override
	public void updateDataViewByInnerView(View innerView, SongboxListItemInfo item) {
		getAdapter().updateDataViewByInnerView(innerView,item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// Only the refresh item is handled here; every other item goes to the superclass.
		if(id==R.id.menu_refresh) {
			refreshFeedData();
			handled = true;
		}
		if(!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	//external
	public void setViewPagerScrollListener(AbsListView.OnScrollListener viewPagerScrollListener) {
		mViewPagerScrollListener = viewPagerScrollListener;
	}
	public View getHeaderAnchor() {
		return mHeaderAnchor;
	}
	/**
	 * Gives the top header and the loading spacer the same height. Both views exist only between
	 * onCreateView and onDestroyView, so calls outside that span reach null views. A real change
	 * of the anchor height flags the layout listener to restore the scroll position.
	 */
	public void setAnchorHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderAnchor.getLayoutParams();
		if(lp.height!=height) {
			mHeaderAnchorLayoutChanged = true;
			lp.height = height;
			mHeaderAnchor.setLayoutParams(lp);
		}
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mLoadingSpacer.getLayoutParams();
		if(flp.topMargin!=height) {
			flp.topMargin = height;
			mLoadingSpacer.setLayoutParams(flp);
		}
	}
	private void resetAdapter() {
		ListView lv = getListView();
		// The anchor is removed and the adapter cleared before re-adding the header, so a rebuilt
		// adapter never ends up with the anchor added twice and the header is in place before the
		// new adapter is set.
		lv.removeHeaderView(mHeaderAnchor);
		setListAdapter(null);
		lv.addHeaderView(mHeaderAnchor);
		setListAdapter(new Adapter());
	}
	
	//private methods
	private void stopTasks() {
		mHelper.stopSocialTasks();
		mDesc.stopLoading();
	}	
	
	private boolean canExpandFeedDataToBottomFromScroll() {
		return canExpandFeedDataToBottom(true);
	}
	
	/**
	 * With checkErrors true, as for scroll events, a previous error blocks expansion so a failing
	 * page is not requested again on every scroll; explicit requests pass false and ignore
	 * mLastError. Pagination must be on, nothing loading, and the feed non-empty in both cases.
	 */
	private boolean canExpandFeedDataToBottom(boolean checkErrors) {
		boolean out = false;
		if(mDesc.mPaginate && !mDesc.isLoadingInProgress() && !mDesc.mItems.isEmpty() && !(checkErrors && mDesc.mLastError!=null) ) {
			out = true;
		}
		return out;
	}
	
	/**
	 * Expansion starts when the last visible row is within one page size less one of the end; a
	 * page size of 1 gives zero, meaning the very last row.
	 */
	private int getExpandFeedDataToBottomAnticipation() {
		return mDesc.mPageSize - 1;
	}
	
	private void expandFeedDataToBottom() {
		// Passing false lets the retry footer request a page even after an error.
		if(canExpandFeedDataToBottom(false)) {
			mDesc.startExpanding();
			adjustFeedDataUi();
		}
	}
	
	private void refreshFeedData() {
		ListViewExt lv = (ListViewExt) getListView();
		// Read before setSelection(0), which would put the list at its top. Only when the list was
		// already at the top and the fragment is shown is the outer dashboard scroller smoothly
		// returned to its origin.
		boolean shouldScrollUp = lv.isAtTop();
		mDesc.startRefreshing();
		adjustFeedDataUi();
		lv.setSelection(0);
		if(isFragmentShown() && shouldScrollUp) {
			DashboardScrollView superS = getSuperScroller();
			if(superS!=null && superS.canChildScroll()) {
				openInfo();
			}
		}
	}
	
	/**
	 * t drives the action bar refresh animation and f the full-page progress zone. A refresh of a
	 * filled feed animates only the action bar; a first load with no items shows both; an
	 * expansion of a filled feed shows neither, leaving the EXPANDING footer to show it.
	 * Invalidating the list re-binds the footers through tuneSpecialView.
	 */
	private void adjustFeedDataUi() {
		boolean t = false;
		boolean f = false;
		if(mDesc.isLoadingInProgress()) {
			if(!mDesc.isLastLoadingExpanding()) 
				t = true;
			if(mDesc.mItems.isEmpty())
				f = true;
		}
		View progressContainer = findViewById(R.id.progress_zone);
		if(progressContainer!=null) progressContainer.setVisibility(f?View.VISIBLE:View.INVISIBLE);
		getListView().invalidateViews();
		// The action bar is shared, so only the shown fragment may change its animation.
		if(isFragmentShown()) {
			getFragmentActivity().getActionBarHelper().setRefreshAnimating(t);
		}
	}
	
	/**
	 * Packs mColumnCount feed items into each list row and appends the footers listed in
	 * mFooterIds after the data rows.
	 */
	private class Adapter extends BaseAdapter {

		/**
		 * Matches the five slot ids in mSubViewIds and bounds the number of view types.
		 */
		private static final int COLUMN_COUNT_MAX = 5; 
		
		public final int mColumnCount;
		public final int mArtMaxSize;
		private final Rect mSubViewPadding;
		private final Point mSubViewSize;
		private final Point mDataViewSize;
		private final int[] mSubViewIds;
		
		private ArrayList<DashboardSpecialView> mFooterIds;
		
		public Adapter() {
			Resources res = getResources();
			
			DisplayMetrics metrics = res.getDisplayMetrics();		
			mFooterIds = new ArrayList<DashboardSpecialView>();
			mFooterIds.add(DashboardSpecialView.RETRY);
			mFooterIds.add(DashboardSpecialView.EXPANDING);
	
			float expectedItemWidth = res.getDimensionPixelSize(R.dimen.dashboard2_feeddataitem_width);
			// Example: 1080 px wide and a 320 px item width give 3.375, plus 0.25 is 3.625, so 3
			// columns; 1200 px gives 3.75 + 0.25 = 4.0, so 4. A fraction of 0.75 or more rounds
			// up.
			float dpColumnCount = metrics.widthPixels / expectedItemWidth;
			
			int calcColumnCount = (int) (dpColumnCount + 0.25f);
			int intColumnCount = Math.max(1, calcColumnCount);
			intColumnCount = Math.min(intColumnCount,COLUMN_COUNT_MAX); 
			Log.d("DashboardFeedFragmentBase["+mDesc.mId+"]::Adapter::Adapter: src.w="+metrics.widthPixels+" calc.col.cnt="+calcColumnCount+" base.col.cnt="+intColumnCount);
			// Based on the screen-derived count, so a larger feed minimum below does not change
			// it.
			mArtMaxSize = metrics.widthPixels / intColumnCount;
			
			//now apply specific feed's minimum column count
			mColumnCount = Math.max(intColumnCount, mDesc.mColumnCountMin);
	
			int outPadding = 
					DashboardFeedFragmentBase.this.getResources().getDimensionPixelSize(R.dimen.dashboard2_padding);
			
			mSubViewPadding = new Rect(outPadding,outPadding,outPadding,outPadding);
			mDataViewSize = new Point(metrics.widthPixels,0);
			// The padding is taken once per gap, including both outer edges. Example: 1080 px,
			// padding 16, 3 columns gives (1080 - 64) / 3 = 338 px per slot.
			mSubViewSize = new Point((mDataViewSize.x - mSubViewPadding.left*(mColumnCount+1))/mColumnCount,0);
			
			//now make a sample item to get its height (and apply padding)
			{
				LayoutInflater li = DashboardFeedFragmentBase.this.getLayoutInflater(null);
				// Measured at the exact slot width and unbounded height to learn the item's
				// natural height; a row is that height plus the top padding only.
				View v = li.inflate(mDesc.mItemLayoutId,getListView(),false);
				v.measure(
						View.MeasureSpec.makeMeasureSpec(mSubViewSize.x,View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(metrics.heightPixels,View.MeasureSpec.UNSPECIFIED));
				mSubViewSize.y = v.getMeasuredHeight();
			}
			mDataViewSize.y = mSubViewSize.y + mSubViewPadding.top;
			mSubViewIds = new int[] {
					R.id.dashboard2_feeddata_item0,
					R.id.dashboard2_feeddata_item1,
					R.id.dashboard2_feeddata_item2,
					R.id.dashboard2_feeddata_item3,
					R.id.dashboard2_feeddata_item4
			};
		}
		@Override
		public int getCount() {
			int out = mFooterIds.size();
			// Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 = 3
			// rows, plus 2 footers makes 5.
			out += (mDesc.mItems.size() + mColumnCount - 1) / mColumnCount;
			return out;
		}
		@Override
		public Object getItem(int pos) {
			return null;
		}
		@Override
		public long getItemId(int pos) {
			// Footers get their enum ordinal and data rows get DashboardSpecialView.COUNT plus the
			// row index, so getView can tell from the id both the kind of row and which items it
			// holds; out-of-range positions give -1.
			int out = -1;
			if(pos>=0) {
				int cnt = getCount();
				if(pos<cnt) {
					int start = cnt - mFooterIds.size();
					if(pos>=start)
						out = mFooterIds.get(pos - start).ordinal();
					else
						out = DashboardSpecialView.COUNT + pos;
				}
			}
			return out;
		}
		@Override
		public int getViewTypeCount() {
			return DashboardSpecialView.COUNT + COLUMN_COUNT_MAX;
		}
		@Override
		public int getItemViewType(int pos) {
			// Each footer has its own type and all data rows share one type for the current column
			// count, so a recycled row has the right number of slots.
			int out = -1;
			if(pos>=0) {
				int cnt = getCount();
				if(pos<cnt) {
					int start = cnt - mFooterIds.size();
					if(pos>=start)
						out = mFooterIds.get(pos - start).ordinal();
					else
						// Column counts 1..COLUMN_COUNT_MAX map to the types after the special views.
						out = DashboardSpecialView.COUNT + mColumnCount - 1;
				}
			}
			return out;
		}
		@Override
		public View getView(int pos, View current, ViewGroup parent) {
			View out = current;
			DashboardSpecialView specId = null;
			int id = (int) getItemId(pos);
			
			// An id of -1 is not bound, and the passed view is returned unchanged.
			if(id>=0) {
				
				if(id<DashboardSpecialView.COUNT)
					specId = DashboardSpecialView.values()[id];
				
				//layout
				if(out==null) {
					if(specId!=null) {
						out = DashboardFeedFragmentBase.this.getLayoutInflater(null).inflate(specId.mLayoutId,parent,false);
					} else {
						out = generateDataView();
					}
					out.setClickable(true);
				}

				//content
				if(specId!=null) {
					tuneSpecialView(specId,out);
				} else {
					int cs = mDesc.mItems.size();
					// Index of the row's first item. Example: with 7 items in 3 columns, row 2
					// starts at item 6; slot 0 shows it and slots 1 and 2 are hidden but still
					// hold their space.
					int ci = (id - DashboardSpecialView.COUNT)*mColumnCount;
					for(int si=0;si<mColumnCount;++si,++ci) {
						View v = out.findViewById(mSubViewIds[si]);
						if(ci<cs) {
							v.setVisibility(View.VISIBLE);
							mHelper.tuneDataView(mDesc.mItems.get(ci),v,mArtMaxSize,false);
						} else {
							v.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			return out;
		}
		
		private View generateDataView() {
			View layout;
			RelativeLayout rl;
			rl = new RelativeLayout(DashboardFeedFragmentBase.this.getActivity());
			rl.setLayoutParams(new AbsListView.LayoutParams(mDataViewSize.x,mDataViewSize.y));
			
			LayoutInflater li = DashboardFeedFragmentBase.this.getLayoutInflater(null);
			// Leftover width is split into mColumnCount + 1 equal gaps. Example: 1080 - 338 * 3 =
			// 66, so 16.5 px per gap, and slot 1 starts at 338 + round(33) = 371.
			float spareX = mDataViewSize.x - mSubViewSize.x*mColumnCount;
			spareX = spareX/(mColumnCount+1);
			
			for(int si=0;si<mColumnCount;++si) {
				layout = li.inflate(mDesc.mItemLayoutId,rl,false);
				layout.setId(mSubViewIds[si]);
				// Hidden until getView binds an item to the slot.
				layout.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mSubViewSize.x,mSubViewSize.y);
				rlp.setMargins(mSubViewSize.x*si+Math.round(spareX*(si+1)),mSubViewPadding.top,0,0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rl.addView(layout,rlp);
			}
			return rl;
		}
		
		/**
		 * Walks up the parents from innerView until a view whose id is one of the slot ids,
		 * stopping at the list; returns null when no slot is found on the way.
		 */
		public View getDataViewByInnerView(View innerView) {
			View out = null;
			ListView lv = DashboardFeedFragmentBase.this.getListView();
			View v = innerView;
			int id, si;
			
			while(v!=null && v!=lv) { 
				id = v.getId();
				
				for(si=0;si<mSubViewIds.length;++si) {
					if(mSubViewIds[si]==id) break;
				}
				
				if(si<mSubViewIds.length) {
					//found
					out = v;
					break;
				}
				ViewParent vp = v.getParent();
				if(vp instanceof View) {
					v = (View) vp;
				} else {
					v = null;
				}
			}
			
			return out;
		}
		
		/**
		 * Re-fills a single slot after one item changed, without rebuilding or re-binding the
		 * whole list; a null item or an inner view outside any slot does nothing.
		 */
		public void updateDataViewByInnerView(View innerView, SongboxListItemInfo item) {
			if(item!=null) {
				View v = getDataViewByInnerView(innerView);
				if(v!=null) {
					mHelper.tuneDataView(item,v,mArtMaxSize,false);
					v.invalidate();
				}
			}
		}
	} //end of Adapter
	
	private ViewTreeObserver.OnGlobalLayoutListener mHeaderAnchorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			// Runs on every global layout but acts only after an anchor height change; it
			// re-applies the current first visible position with its pixel offset so the list is
			// laid out again from that row.
			if(mHeaderAnchorLayoutChanged) {
				View v = getView();
				if(v!=null) {
					ListView list = getListView();
					mHeaderAnchorLayoutChanged = false;
					int sel = list.getFirstVisiblePosition();
					//child 0 is the view at the first visible position
					View vv = list.getChildAt(0);
					if(vv!=null) {
						int top = vv.getTop();
						list.setSelectionFromTop(sel, top);
					}
				}
			}
		}
	};
	
	private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// An empty feed gets a full refresh; otherwise the failed page is requested again,
			// bypassing the error check.
			if(mDesc.mItems.isEmpty()) {
				refreshFeedData();
			} else {
				expandFeedDataToBottom();
			}
		}
	};	
	
	void tuneSpecialView(DashboardSpecialView specialView, View specialLayout) {
		boolean show;
		// The retry content shows when nothing is loading and the last load failed, and its click
		// listener is re-attached on each bind; the expanding content shows only while a page
		// expansion loads for a non-empty feed.
		switch(specialView) {
			case RETRY: {
				show = !mDesc.isLoadingInProgress() && mDesc.isLoadingFailed();
				View v = specialLayout.findViewById(R.id.dashboard2_retry_content);
				v.setVisibility(show?View.VISIBLE:View.GONE);
				ViewUtil.setOnClickListener(specialLayout,mRetryClickListener);
			} break;
			case EXPANDING: {
				show = !mDesc.mItems.isEmpty() && mDesc.isLastLoadingExpanding() && mDesc.isLoadingInProgress();
				View v = specialLayout.findViewById(R.id.dashboard2_expanding_content);
				v.setVisibility(show?View.VISIBLE:View.GONE);
			} break;
		}
	}
	
	private Adapter getAdapter() {
		return (Adapter) getListAdapter();
	}
	
	/**
	 * Can return null, which both callers check.
	 */
	private DashboardScrollView getSuperScroller() {
		return DashboardScrollView.getSuperScroller(getView());
	}
	
	private void openInfo() {
		DashboardScrollView v = getSuperScroller();
		if(v!=null) v.smoothScrollTo(0, 0);
	}
	
}
