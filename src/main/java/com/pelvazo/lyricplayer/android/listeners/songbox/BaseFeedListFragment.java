package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.views.LoadingFooterView;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * Implementation of some basic functions of the feed list.
 * Things that are done by this class:
 * -Pull to refresh handling
 * -'Expand' downward footer
 * -Changes ActionBar animation state as data is loading
 * 
 */
public abstract class BaseFeedListFragment extends NoFollowersFragment
{
	/** Used for saving state of mItems in the instance state bundle. */
	static protected final String KEY_LIST_ITEMS = BaseFeedListFragment.class.getCanonicalName() + ".list_items";
	
	static protected enum ListViewMode
	{
		/** Default state. Refreshing/expanding the list is enabled. */
		NORMAL,
		/** This state is identical to NORMAL except it shows a "retry" text
		 * at the loading footer.
		 */
		NORMAL_CAN_RETRY,
		/** This state is typically set when user pulls down top of list.
		 * * ActionBar refresh animation is set.
		 * * Refreshing/expanding the list is disabled.
		 */
		REFRESH,
		/** This state is set while the list is being expanded downward.
		 * The loading footer is shown, refreshing/expanding the list is disabled
		 * and no ActionBar animation is present.
		 */
		EXPAND,
		/** This state is set when a load succeeded but no items are present.
		 * The "friend finder" UI is shown and refreshing/expanding the list is disabled.
		 */
		FRIEND_FINDER
	}
	
	/**
	 * Fixed at construction. When false, no scroll listener is installed and expandListDownward
	 * does nothing.
	 */
	private final boolean mFeatureExpandToBottom;
	
	/** Number of items before the end of the list at which expanding downward is triggered. */
	private final int mFeatureExpandAnticipation;
	
	private ListViewMode mListViewMode;
	
	private ArrayList<Parcelable> mItems;

	/** Set when a communication error could not be reported because the fragment was not shown. */
	private boolean mReportErrorOnShow;
	
	/** Set to true when no items could be restored (or loading failed with no items), so data gets refreshed on show. */
	private boolean mRefreshOnShow;
	
	/** Suppose mFeatureExpandToBottom is set to true, this variable indicates if the list is ready
	 * to be expanded downward when the scroll listener detects the bottom of list (or close to it).
	 * Set to false when the expansion is issued.
	 */
	private boolean mCanExpandToBottom;

	public BaseFeedListFragment(boolean featureExpandToBottom, int featureExpandAnticipation) {
		super();
		mFeatureExpandToBottom = featureExpandToBottom;
		mFeatureExpandAnticipation = featureExpandAnticipation;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Items start empty on every create. restoreState refills them from the bundle in
		// onActivityCreated.
		mItems = new ArrayList<Parcelable>();
		mListViewMode = ListViewMode.NORMAL;
		mRefreshOnShow = false;
		mCanExpandToBottom = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.songbox_list, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Pull-to-refresh is wired only when the layout supplies a PullToRefreshListView. A plain
		// ListView still works, just without pull gestures.
		if (getListView() instanceof PullToRefreshListView) {
			// Set a listener to be invoked when the list should be refreshed.
			PullToRefreshListView pullToRefreshView = (PullToRefreshListView) getListView();
			pullToRefreshView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshData();
				}
			});
		}
		
		if (mFeatureExpandToBottom) {
			
			ListView lv = getListView();
			if (lv != null)
			{
				PullToRefreshListView.OnPullToRefreshScrollListener lvSL = new PullToRefreshListView.OnPullToRefreshScrollListener() {
					private int mLastScrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						//Only react once per scroll state change
						if (scrollState != mLastScrollState) {
							mLastScrollState = scrollState;
							
							// Below API level 9 the bottom check also runs here, once, when a
							// touch scroll begins.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
								//Ready to expand and user started scrolling?
								if (mCanExpandToBottom && mLastScrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
								{
									//OK. go ahead and request "issue expand downward" command if we're
									//deem close to the bottom of list   
									final int itemCount = view.getCount();
									final int visibleCount = view.getChildCount();
									final int firstPos = view.getFirstVisiblePosition();
									// Example: 20 items, first visible 12, 5 visible, anticipation
									// 3 gives 12 + 5 + 3 = 20 >= 20, so expansion fires. The
									// itemCount > 0 test keeps an empty list from matching.
									if (itemCount > 0 && (firstPos + visibleCount + mFeatureExpandAnticipation >= itemCount))
									{
										Log.d("BaseFeedListFragment::onActivityCreated::onScrollStateChanged: issue expandListDownward");
										expandListDownward();
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Skipped while idle, so layout passes after a data change do not expand
						// on their own. Clearing mCanExpandToBottom on issue stops repeated
						// callbacks from expanding twice.
						if (mLastScrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE &&
							totalItemCount > 0 && (firstVisibleItem + visibleItemCount + mFeatureExpandAnticipation >= totalItemCount && mCanExpandToBottom))
						{
							Log.d("BaseFeedListFragment::onActivityCreated::onScroll: issue expandListDownward");
							expandListDownward();
						}
					}
					
					@Override
					public void onOverscrollVert(AbsListView view, boolean toBottom) {
						// Overscrolling past the bottom expands without the anticipation distance
						// check.
						if (toBottom && mCanExpandToBottom)
						{
							Log.d("BaseFeedListFragment::onActivityCreated::onOverscrollVert: issue expandListDownward");
							expandListDownward();
						}
						
					}
				};
				lv.setOnScrollListener(lvSL);
			}
		}
		
		//Add loading footer as we support the "we've reached bottom of list, load more data"

		//Just because onActivityCreated() gets called many times for each orientation change, ensure we don't
		//land ourselves with a ton of footers (each time it will get added to end of list)
		if (getListView().getFooterViewsCount() < 1) {
			getListView().addFooterView(getLoadingFooter());
			// The footer starts hidden. setListViewMode shows it only for EXPAND and
			// NORMAL_CAN_RETRY.
			setLoadingFooterVisibile(false);
		}

		//Restore values (from bundle if present). Returns boolean to indicate if items has been restored.
		//If items weren't restored refresh the data when shown
		if (!restoreState(savedInstanceState))
			mRefreshOnShow = true;
		else
			mCanExpandToBottom = mFeatureExpandToBottom;
	}
	
	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		
		// A pending refresh wins over a pending error. refreshData clears mReportErrorOnShow, so
		// that error is dropped.
		if (mRefreshOnShow) {
			
			//Refresh data if we don't have any data.
			refreshData();
		}
		else if (mReportErrorOnShow) {
			//An error occurred when trying to communicate with server while not shown...
			//now we're shown so inform user.
			showCommunicationError();
		}
	}

	@Override
	public void onDestroyView() {
		// Tasks are stopped before the view goes away.
		stopTasks();
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the items are saved. Mode and flags are not, so a restored fragment starts in
		// NORMAL as set by onCreate.
		outState.putParcelableArrayList(KEY_LIST_ITEMS, mItems);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		boolean result = true;
		if (item.getItemId() == R.id.menu_refresh)
		{
			// Ignored while refreshing, expanding or showing the friend finder, yet still reported
			// as handled.
			if (mListViewMode == ListViewMode.NORMAL || mListViewMode == ListViewMode.NORMAL_CAN_RETRY) {
				refreshData();
			}
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (v instanceof LoadingFooterView) {
			
			LoadingFooterView loadView = (LoadingFooterView)v;
			//User has clicked loading footer view while it shows the retry text,
			//so retry expanding the list
			if (loadView.isShowingRetryText())
				expandListDownward();
		}
	}
		
	//Returns true if there's no list view, no adapter, or no data in the adapter
	private boolean isEmpty() {
		// status means the adapter has data. A missing list or adapter counts as empty.
		boolean status = false;
		ListView lv = getListView();
		if (lv != null)
		{
			ListAdapter adapter = lv.getAdapter();
			if (adapter != null && !adapter.isEmpty())
				status = true;
		}
		
		return !status;
	}
	
	/** Sets the ListView mode state.
	 * The state, depending on the value set, sets all the relevant IU properties such as visibility of objects.
	 */
	protected final void setListViewMode(ListViewMode newMode)
	{
		Log.d("BaseFeedListFragment::setListViewMode:[" + getClass().getSimpleName() + "] newMode=" + newMode + " wasMode=" + mListViewMode);
		
		mListViewMode = newMode;
		
		//Set to true if we feel over-arching progress bar is neccessary
		boolean isProgressBarOn = false, isLoadBarOn = false, isRetryTextOn = false;
		boolean isFriendFinderPromptVisible = false, isRefreshActionBarAnimated = false; 

		switch(newMode)
		{
		case NORMAL_CAN_RETRY:
			isLoadBarOn = true;
			isRetryTextOn = true;
			break;
		case REFRESH:
			// The full-area progress bar appears only when nothing is listed. Otherwise existing
			// rows stay visible and only the action bar animates.
			isProgressBarOn = isEmpty();
			isRefreshActionBarAnimated = true;
			break;
		case EXPAND:
			isLoadBarOn = true;
			break;
		case FRIEND_FINDER:
			isFriendFinderPromptVisible = true;
			break;
		}
				
		View progressBar = findViewById(R.id.progress_zone);
		if (progressBar != null) 
			progressBar.setVisibility(isProgressBarOn ? View.VISIBLE : View.INVISIBLE);
		
		ListView list = getListView();
		if (list instanceof PullToRefreshListView) {

			PullToRefreshListView pullToRefeshView = (PullToRefreshListView) list;
			// This will give us a spinning indicator and also force the list
			// down to show the user that it is refreshing. But only if pull to
			// refresh is on
			
			if (newMode == ListViewMode.REFRESH) {
				
				if (!pullToRefeshView.isRefreshing())
					pullToRefeshView.prepareForRefresh();
				
				int curFirstVisPos = pullToRefeshView.getFirstVisiblePosition();
				
				// Try to scroll to the top of the list (so that refreshing
				// feed is in full view). Only do so if the is near the top
				if (curFirstVisPos < 2) {
					//smooth scroll introduced in API level 8
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						pullToRefeshView.smoothScrollToPosition(0);
					}	
					else {
						pullToRefeshView.setSelection(0);
					}
				}
			} else {
				
				// Any mode other than REFRESH ends a running pull-to-refresh header.
				if (pullToRefeshView.isRefreshing())
					pullToRefeshView.onRefreshComplete();
			}
		}
		
		LoadingFooterView lv = (LoadingFooterView)getLoadingFooter();

		lv.showRetryText(isRetryTextOn);
		setLoadingFooterVisibile(isLoadBarOn);

		if (isFriendFinderPromptVisible)
			showFriendFinderUi();
		else
			hideFriendFinderAndLoginUi();
		
		getFragmentActivity().getActionBarHelper().setRefreshAnimating(isRefreshActionBarAnimated);
	}

	private View getLoadingFooter() {
		// Reuses the footer already in the list. Otherwise a new view with the same id is made,
		// which onActivityCreated adds.
		View loadFoot = getListView().findViewById(R.id.listview_songbox_loading_footer);
		if (loadFoot == null) {
			loadFoot = new LoadingFooterView(getActivity());
			loadFoot.setId(R.id.listview_songbox_loading_footer);
		}
		return loadFoot;
	}
	
	private void setLoadingFooterVisibile(boolean visible) {
		LoadingFooterView lv = (LoadingFooterView)getLoadingFooter();
		lv.setFooterVisible(visible);
	}

	/** Called by onActivityCreated() to restore state (i.e.: mItems) if not null. 
	 * Returns true if any items are present afterwards.
	 */
	protected boolean restoreState(Bundle state) {
		if (state != null) {			
			
			ArrayList<Parcelable> items = state.getParcelableArrayList(KEY_LIST_ITEMS);
			// A missing or empty saved list leaves mItems empty, so the method returns false and a
			// refresh happens on show.
			if (items != null && !items.isEmpty()) {
				onItemsReceived(items);
			}
		}
		
		return (mItems.size() > 0);
	}
	
	/** Attempts to refresh the data */
	protected final void refreshData()
	{
		Log.d("BaseFeedListFragment::refreshData:[" + getClass().getSimpleName() + "] load=" + mRefreshOnShow);
		
		// A new attempt replaces any error still waiting to be shown.
		mReportErrorOnShow = false;
			
		doRefreshData();
	}
	
	/** Expands the list downward by requesting an "expand" command (on derived class).
	 * Feature disabled if expand to bottom feature is not turned on.
	 */
	private void expandListDownward() {
		if (mFeatureExpandToBottom) {
			
			mReportErrorOnShow = false;
			
			if (mListViewMode == ListViewMode.NORMAL || mListViewMode == ListViewMode.NORMAL_CAN_RETRY) {
				// Cleared before issuing, so only one expansion runs at a time.
				// onExpansionCompleted re-arms it on success.
				mCanExpandToBottom = false;
				doExpandListDownward();
			}
		}
	}
	
	/** Data received; insert all items into list (which is cleared first).
	 * Note: this function does not change the ListViewMode state. */
	protected final void onItemsReceived(ArrayList<? extends Parcelable> items) {
		
		// Replaces rather than appends, so subclasses must pass the full list. Null or empty input
		// just clears it.
		mItems.clear();
		if ((items == null || items.size() == 0) && getListAdapter() instanceof BaseAdapter)
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
		if (items != null && items.size() > 0)
		{
			mItems.addAll(items);
			
			ListAdapter listAdapter = getListAdapter();
			
			// An existing adapter is taken to read mItems, so notifying it is enough. The adapter
			// is created lazily on the first non-empty data.
			if (listAdapter instanceof BaseAdapter) {
				((BaseAdapter)listAdapter).notifyDataSetChanged();
			}
			else if (listAdapter == null)
			{
				listAdapter = createListAdapter();
				setListAdapter(listAdapter);
			}
			
		}
	}

	/**
	 * Handles completion of both refresh and expand, and picks the next mode from the result and
	 * the item count.
	 */
	protected final void onExpansionCompleted(boolean succeeded) {
		
		Log.d("BaseFeedListFragment::onExpansionCompleted:[" + getClass().getSimpleName() + "] succeeded=" + succeeded
				+ " mode=" + mListViewMode + " data.cnt=" + mItems.size());

			ListViewMode mode = ListViewMode.NORMAL;
			boolean resumeRefreshData = false;
			
			if (succeeded)
			{
				if (mItems.size() <= 0)
				{
					// User has no data; show the 'friend finder'
					// message to let the user know what they should be doing
					mode = ListViewMode.FRIEND_FINDER;
				}
			}
			else
			{
				// Item failed to load. Perform following operations:
				// 1) If we never have received any data
				//    resume refresh data on next onShow() request
				// 2) Otherwise we retrieved data once before... set NORMAL showing retry command
				if (mItems.size() <= 0)
					resumeRefreshData = true;
				else if (mListViewMode == ListViewMode.EXPAND)
					// A failure mode should only be set if operation that failed was EXPAND
					// (otherwise mode was REFRESH and retry mode state shouldn't be set)
					mode = ListViewMode.NORMAL_CAN_RETRY;
			}
			
			mRefreshOnShow = resumeRefreshData;
			// Expansion is re-armed only after success. After a failure the user must tap the
			// retry footer or refresh.
			mCanExpandToBottom = mFeatureExpandToBottom && succeeded;
			setListViewMode(mode);
	}
	
	
	protected final void showCommunicationError()
	{
		// Shows the dialog now, or defers it to onFragmentShow when hidden.
		if (isFragmentShown()) {
			mReportErrorOnShow = false;

			NetworkErrorDialog dialog = new NetworkErrorDialog();
			dialog.setArgumentsForOk();
			getScreenNavigator().show(dialog);
		} else {
			//Fragment is not shown; report the error when onShow() event triggers
			mReportErrorOnShow = true;
		}
	}
	
	protected final <T extends Parcelable> ArrayList<T> getItems() {
		// Unchecked cast: the caller's T must match the stored items, or reading them throws
		// ClassCastException.
		return (ArrayList<T>)mItems;
	}
	
	abstract protected void stopTasks();
	abstract protected ListAdapter createListAdapter();
	abstract protected void doRefreshData();
	abstract protected void doExpandListDownward();
}
