/*
 * Hosts a pager whose pages are fragments looked up through the screen navigator. The page list,
 * display order and selected index are kept in a ViewPagerState that is saved and restored with
 * the instance state. A subclass supplies the page list through getPages, and createPages applies
 * the tag and arguments given to setArguments and asks the navigator to create the page fragments.
 * onPageFragmentsChanged then adopts a pending state from setNewPages, rebuilds through
 * refreshPages, or just refreshes the pager. The adapter reads mPages directly, the page-change
 * listener updates the selection and page visibility once scrolling stops, and key and
 * options-menu calls are forwarded to the current page.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.actionbar.OnCreateOptionsMenuListener;
import com.pelvazo.lyricplayer.android.actionbar.OnOptionsItemSelectedListener;
import com.pelvazo.lyricplayer.android.actionbar.OnPrepareOptionsMenuListener;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.FragmentKeyListener;
import com.pelvazo.lyricplayer.android.fragments.FragmentStateVisibilityManager;
import com.pelvazo.lyricplayer.android.fragments.FragmentTitleProvider;
import com.pelvazo.lyricplayer.android.fragments.MainLayoutClickListener;
import com.pelvazo.lyricplayer.library.R;

public abstract class ViewPagerFragment extends AbsFragment implements FragmentKeyListener {

	/**
	 * Bundle key under which mPages is saved in onSaveInstanceState and read back in onCreate.
	 */
	protected static final String KEY_PAGES = "pages";
	/**
	 * Argument keys written by setArguments(String, Bundle) and read by createPages to pick the
	 * first selected page and the arguments passed along with it.
	 */
	protected static final String KEY_SELECT_PAGE_TAG = "select_page_tag";
	protected static final String KEY_SELECT_PAGE_ARGS = "select_page_args";
	
	private static final int OFFSCREEN_PAGES_LIMIT = 1000;
	
	private MainFragmentAdapter mFragmentAdapter;
	/**
	 * Pages currently in use; null until onCreate runs, so every method that reads it needs
	 * onCreate to have run first.
	 */
	private ViewPagerState     mPages;
	/**
	 * Pending page state set by setNewPages; onPageFragmentsChanged applies and clears it, and
	 * while it is non-null createPages does nothing.
	 */
	private ViewPagerState     mNewPages;

	public ViewPagerFragment() {
		super();

	}
	
	/**
	 * Adds the page to select and its arguments to the existing argument bundle, keeping other
	 * entries. A null tag later leaves the selected index as getPages set it.
	 */
	public void setArguments(String selectPageTag, Bundle selectPageArgs) {
		Bundle args = getArguments();
		if(args == null) {
			args = new Bundle();
		}
		
		args.putString(KEY_SELECT_PAGE_TAG, selectPageTag);
		args.putBundle(KEY_SELECT_PAGE_ARGS, selectPageArgs);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.view_pager, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// Restoring the saved state keeps the page order and selected index across recreation;
		// otherwise the state starts empty until createPages replaces it.
		if (savedInstanceState != null) {
			mPages = savedInstanceState.getParcelable(KEY_PAGES);
		}
		else {
			mPages = new ViewPagerState();
		}
		
		mFragmentAdapter = new MainFragmentAdapter();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setOffscreenPageLimit(OFFSCREEN_PAGES_LIMIT);
        
        // Clicks on the pager are passed on to the host activity's mainLayoutClicked.
        pager.setClickListener(new MainLayoutClickListener() {
			
			@Override
			public void onClick() {
				getFragmentActivity().mainLayoutClicked();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putParcelable(KEY_PAGES, mPages);
	}
	
	@Override
	public void onDestroyView() {
		// Detaching the adapter leaves the pager's adapter null, so the next updatePager attaches
		// the adapter and the page-change listener again. getView is read before
		// super.onDestroyView runs.
		ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
		if(pager != null) {
			pager.setAdapter(null);
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Only stores the state; it takes effect at the next onPageFragmentsChanged.
	 */
	void setNewPages(ViewPagerState pages) {
		mNewPages = pages;
	}
	
	ViewPagerState getCurrentPages() {
		return mPages;
	}
	
	/**
	 * True only when both states have the same number of pages with the same creation-index order;
	 * tags are not compared.
	 */
	protected boolean checkPageSizeAndOrder(ViewPagerState pages) {
		return mPages.checkSizeAndOrder(pages);
	}
	
	/**
	 * A pending state from setNewPages wins and is applied as is; otherwise a subclass can ask
	 * through checkifNeedToChangePages for a rebuild via refreshPages; otherwise the pager just
	 * reloads its pages and reselects the current index.
	 */
	protected void onPageFragmentsChanged(){
		if(mNewPages != null) {
			mPages = mNewPages;
			mNewPages = null;
			
			updatePager();
		}
		else if(checkifNeedToChangePages()) {
			refreshPages();
		}
		else {
			updatePager();
		}
	}
	
	/**
	 * Builds a fresh page list from getPages, carries the selection over by tag, and hands the new
	 * state to the navigator instead of assigning mPages.
	 */
	protected void refreshPages() {
		ViewPagerState pages = getPages();
		int newCurIndex = 0;
		int oldCurIndex = mPages.getCurrentPageIndex();
		
		// Example: old tags A,B,C with index 1 select B; with a new list C,B, B is found at 1 and
		// stays selected, and if B is gone the index falls to 0. A negative old index also gives
		// 0.
		if(oldCurIndex >= 0) {
			if(oldCurIndex >= mPages.getPagesCount()) {
				// current page index was past the old pages, so keep the same index
				// if we have that many pages now
				if(oldCurIndex < pages.getPagesCount()) {
					newCurIndex = oldCurIndex;
				}
			}
			else {
				// now find the page tag in the new order
				String oldCurTag = mPages.getPageTag(oldCurIndex);
				int idx = 0;
				int cnt = pages.getPagesCount();
				for(; idx < cnt; ++idx) {
					if(TextUtils.equals(pages.getPageTag(idx), oldCurTag)) {
						break;
					}
				}
				if(idx < cnt) {
					// the page is there in the new order
					newCurIndex = idx;
				}
			}
		}
		// The chosen index travels inside the new state into the navigator call.
		pages.setCurrentPageIndex(newCurIndex);
		getScreenNavigator().updateViewPages(this, pages, 0);
	}

	/**
	 * Hook for subclasses; the default never asks for a rebuild.
	 */
	protected boolean checkifNeedToChangePages() {
		return false;
	}

	/**
	 * Does nothing while a pending state exists. Otherwise replaces mPages with the subclass's
	 * list, selects the page whose tag came in the arguments (index 0 if the tag is not found,
	 * unchanged if none was given), and passes the stored page arguments to the navigator.
	 */
	void createPages() {
		if (mNewPages == null) {
			String fragmentTag = null;
			Bundle fragmentArgs = null;
			
			Bundle arguments = getArguments();
			if (arguments != null) {
				fragmentTag = arguments.getString(KEY_SELECT_PAGE_TAG);
				fragmentArgs = arguments.getBundle(KEY_SELECT_PAGE_ARGS);
			}
			
			mPages = getPages();
			mPages.setCurrentPageIndexByTag(fragmentTag);
			getScreenNavigator().createPagerFragmentsTransaction(this, mPages, fragmentArgs, 0);
		}
	}
	
	
	void updatePager() {
		// Needs the view to exist. The first call attaches the adapter and listener; later calls
		// only notify the adapter, whose POSITION_NONE makes the pager reload every page, and
		// either way the pager then jumps without animation to the current index.
		ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
		if(pager.getAdapter() == null) {
			pager.setAdapter(mFragmentAdapter);
			// A failure while setting the listener is logged and not rethrown, so the pager still
			// moves to the current index.
			try{
				pager.setOnPageChangeListener(mPageChangeListener);
			}catch(IllegalStateException e){
				Log.wtf("Terrible error while setting pages title indicator", e);
			}
		}
		else {
			mFragmentAdapter.notifyDataSetChanged();
		}
		
		pager.setCurrentItem(mPages.getCurrentPageIndex(), false);
	}
	
	
	/*
	React to page change (because user swiped or he tapped on a indicator or this fragment scrolled the pages)
	*/
	private android.support.v4.view.ViewPager.OnPageChangeListener mPageChangeListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
		// Page selected while the pager was not idle, or -1 when none is waiting.
		private int mLastPageSelected = -1;
		
		@Override
		public void onPageSelected(int pageNumber) {
			Log.v(">>FV onPageSelected mCurrentPageIndex=" + mPages.getCurrentPageIndex() + ", new pageNumber=" + pageNumber);
			// while the pager is still scrolling, hold the selected page until the scroll state becomes idle
			int scrollState = ViewPager.SCROLL_STATE_IDLE;
			// Without a view the state counts as idle, so the selection is handled at once.
			View viewRoot = getView();
			if(viewRoot != null) {
				ViewPager pager = (ViewPager) viewRoot.findViewById(R.id.pager);
				scrollState = pager.getScrollState();

			}
			if(scrollState == ViewPager.SCROLL_STATE_IDLE) {
				mLastPageSelected = -1;
				handlePageSelected(pageNumber);
			}
			else {
				mLastPageSelected = pageNumber;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Handles the page held back in onPageSelected once scrolling settles, clearing it
			// first so it runs once. Example: a swipe reporting onPageSelected(2) mid-settle
			// stores 2, which is handled here at idle.
			if((state == ViewPager.SCROLL_STATE_IDLE) 
					&& (mLastPageSelected >= 0)) {
				int pageIndex = mLastPageSelected;
				mLastPageSelected = -1;
				handlePageSelected(pageIndex);
			}
			
			// Every scroll state change is also passed to the current page if it listens for it.
			Fragment curFragment = getScreenNavigator().getViewPagerFragmentCurrent();
			if(curFragment instanceof IViewPagerChangeListener) {
				((IViewPagerChangeListener) curFragment).onPageScrollStateChanged(state);
			}
		}

		// Only a real index change hides the old page and records its tag; otherwise
		// previousFragmentTag stays null. The current fragment is fetched after the index is
		// updated, then shown, reported to the navigator and followed by the onPageChanged hook.
		private void handlePageSelected(int pageIndex) {
			Log.d("ViewPagerFragment::mPageChangeListener::handlePageSelected: new.idx=" + pageIndex + " was=" + mPages.getCurrentPageIndex());
			ScreenNavigator navigator = getScreenNavigator();
			String previousFragmentTag = null;
			if(mPages.getCurrentPageIndex() != pageIndex) {
				Fragment previousFragment = navigator.getViewPagerFragmentCurrent();
				previousFragmentTag = navigator.getFragmentTag(previousFragment);
				notifyFragmentVisible(previousFragment, false);
			}
			
			mPages.setCurrentPageIndex(pageIndex);
			Fragment curFragment = navigator.getViewPagerFragmentCurrent();
			
			notifyFragmentVisible(curFragment, true);
			
			navigator.notifyViewPagerSwipe(curFragment, previousFragmentTag);

			onPageChanged();
		}
	};
	
	/**
	 * Linear search by each page fragment's navigator tag; moves to the first match without
	 * animation and does nothing if no page matches.
	 */
	protected void showPage(String pageTag) {
		// search the page with 'tag'
		int size = getFragmentsCount();
		for(int i = 0; i < size; ++i) {
			Fragment f = getPageFragment(i);
			String tag = getScreenNavigator().getFragmentTag(f);
			if(tag.equals(pageTag)) {
				showPage(i);
				break;
			}
		}
	}
	
	protected void showPage(int index) {
		final ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
		pager.setCurrentItem(index, false);
	}

	public int getFragmentsCount() {
		return mPages.getPagesCount();
	}
	
	/**
	 * Zero when no state is pending.
	 */
	public int getNewFragmentsCount() {
		return mNewPages != null ? mNewPages.getPagesCount() : 0;
	}
	
	public int getCurrentPageIndex() {
		return mPages.getCurrentPageIndex();
	}

	/**
	 * Title from the page fragment if it provides one; null otherwise, including for positions
	 * outside the current pages.
	 */
	protected String getPageTitle(int position) {
		

		String out = null;

		if(position >= 0 && position < mPages.getPagesCount()) {
			Fragment f = getPageFragment(position);
			if(f instanceof FragmentTitleProvider) {
				FragmentTitleProvider frag = (FragmentTitleProvider) f;
				out = frag.getFragmentTitle(false);
			}
		}

		return out;
	}
	
	protected String getPageFragmentTag(int position) {
		if(position >= 0 && position < mPages.getPagesCount()) {
			return mPages.getPageTag(position);
		}
		
		return null;
	}
	
	/**
	 * Display position of the first page with this tag, compared null-safely; -1 when none
	 * matches.
	 */
	protected int indexOfPageByFragmentTag(String fragmentTag) {
		int idx = 0;
		int cnt = mPages.getPagesCount();
		for(; idx < cnt; ++idx) {
			if(TextUtils.equals(mPages.getPageTag(idx), fragmentTag)) {
				break;
			}
		}
		if(idx >= cnt) {
			idx = -1;
		}
		return idx;
	}
	
	protected Fragment getPageFragment(int position) {
		return getScreenNavigator().getViewPagerFragmentByIndex(this, position);
	}
	
	protected Fragment getPageFragmentByCreatedIndex(int position) {
		return getScreenNavigator().getViewPagerFragmentByCreatedIndex(position);
	}
	
	
	/**
	 * Same search as showPage(String), but skips null fragments and returns the match, or null
	 * when no tag matches.
	 */
	protected Fragment getPageFragmentByTag(String tag) {
		int pageCount = getFragmentsCount();
		for(int i = 0; i< pageCount; i++) {
			Fragment fragment = getPageFragment(i);
			if(fragment != null) { 
				String ftag = getScreenNavigator().getFragmentTag(fragment);
				if(ftag.equals(tag)) {
					return fragment;
				}
			}
		}
		return null;
	}
	
	

	
	/**
	 * Instantiates the named class through its no-argument constructor and sets the arguments; any
	 * failure, including a class that is not a Fragment, is logged and rethrown unchecked.
	 */
	protected Fragment createPageFragment(String className, Bundle arguments) {
		try {
			Class<?> elementClass = Class.forName(className);
			Fragment fragment = (Fragment) elementClass.newInstance();
			fragment.setArguments(arguments);
			return fragment;
		} catch (Exception e) {
			Log.e("Error while trying to instantiate class: " + className, e);
			throw new RuntimeException(e);
		}
	}
	
	
	
	/**
	 * Whether back navigation should go back by page.
	 */
	protected boolean checkGoBackByPage(Fragment currentFragment) {
		// The default always answers yes.
		return true;
	}
	
	
	/**
	 * Hook run after each handled page selection; empty by default.
	 */
	protected void onPageChanged() {
		
	}


	
	/**
	 * Makes the given fragment visible or hidden.
	 */
	private void notifyFragmentVisible(Fragment currentFragment, boolean visible) {
		Log.v(">>FV ViewPagerFragment notifyCurrentFragmentVisibilityChange, notify: " + visible);
		Log.v(">>FV current fragment == null : " + (currentFragment == null));
		
		// Fragments that are not IVisibilityListener, null included, are ignored. When showing,
		// handleShowExternal runs before outside handling is turned off; when hiding,
		// handleHideExternal runs before it is turned on.
		if(currentFragment instanceof IVisibilityListener) {
			IVisibilityListener fragmentStateCallback = 
				(IVisibilityListener) currentFragment;
			
			FragmentStateVisibilityManager fragmentStateVisibilityManager = 
				fragmentStateCallback.getFragmentVisibilityManager();
			
			if(visible) {
				fragmentStateVisibilityManager.handleShowExternal(fragmentStateCallback);
				fragmentStateVisibilityManager.setHandleVisibilityOutside(false);
			}
			else {
				fragmentStateVisibilityManager.handleHideExternal(fragmentStateCallback);
				fragmentStateVisibilityManager.setHandleVisibilityOutside(true);
			}
		}
	}
	
	@Override
	protected void onFragmentShowAnalytics() {
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	/**
	 * Must not return null, since createPages and refreshPages use the result at once.
	 */
	protected abstract ViewPagerState getPages();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//just check the key on the current page and pass it along
		boolean consumed = true;
		
		// When the current page does not listen for keys the key counts as not consumed.
		int pageIdx = getCurrentPageIndex();
		Fragment fragment = getPageFragment(pageIdx);

		if(fragment instanceof FragmentKeyListener){
			consumed = ((FragmentKeyListener) fragment).onKeyDown(keyCode, event);
		}
		else {
			consumed = false;
		}
		
		return consumed;
	}


	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The fragment's own menu is created first, then the current page adds to it; preparation
		// follows the same order.
		Fragment current = getCurrentPage();
		if(current instanceof OnCreateOptionsMenuListener) {
			OnCreateOptionsMenuListener mlist = (OnCreateOptionsMenuListener) current;
			mlist.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Fragment current = getCurrentPage();
		if(current instanceof OnPrepareOptionsMenuListener) {
			OnPrepareOptionsMenuListener mlist = (OnPrepareOptionsMenuListener) current;
			mlist.onPrepareOptionsMenu(menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		Fragment current = getCurrentPage();
		if(current instanceof OnOptionsItemSelectedListener) {
			OnOptionsItemSelectedListener mlist = (OnOptionsItemSelectedListener) current;
			consumed = mlist.onOptionsItemSelected(item);
		}
		
		// The current page gets the item first; the fragment's own handling runs only if the page
		// did not consume it.
		if(!consumed)
			consumed = super.onOptionsItemSelected(item);
		
		return consumed;
	}
	
	
	protected Fragment getCurrentPage() {
		return getScreenNavigator().getViewPagerFragmentCurrent();
	}
	
	/**
	 * Passes the menu item to the current page; returns whether the page handled it.
	 */
	protected final boolean passOptionsItemSelectedToCurrentPage(MenuItem item) {
		// Unlike onOptionsItemSelected, this never falls back to the fragment's own handling.
		boolean out = false;
		Fragment fragment = getScreenNavigator().getViewPagerFragmentCurrent();
		if(fragment!=null && fragment instanceof OnOptionsItemSelectedListener) {
			OnOptionsItemSelectedListener mlist = (OnOptionsItemSelectedListener) fragment;
			out = mlist.onOptionsItemSelected(item);
		}
		return out;
	}
	
	/**
	 * Reads mPages on every call for the count and asks the navigator for the page fragments.
	 */
	public class MainFragmentAdapter extends PagerAdapter {
		
		
		
		public MainFragmentAdapter() {
			super();

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
				// The page fragment itself is the pager's item key; nothing is added to the
				// container here.
				return getFragment(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// don't do anything
		}

		@Override
		public int getCount() {
			return mPages.getPagesCount();
		}

		
		@Override
		public CharSequence getPageTitle(int position) {
			String out = ViewPagerFragment.this.getPageTitle(position);
			// Null titles become empty strings.
			if( out == null ){
				out = "";
			}
			return out;
		}

		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every item as gone, so notifyDataSetChanged makes the pager
			// rebuild all pages instead of keeping stale positions after reordering.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Items are fragments matched by their root view; a null item matches no view.
			return (object == null) ? false : ((Fragment) object).getView() == view;
		}

		protected Fragment getFragment(int position) {

			return ViewPagerFragment.this.getPageFragment(position);
		}

		/**
		 * Gets the page's 'notification' through the NotificationProvider
		 * interface, or null if the page does not provide one.
		 */
		public String getNotification(int position) {
			String out = null;
			if(position > -1 && position < getCount()) {
				Fragment f = getFragment(position);
				if(f instanceof NotificationProvider) {
					NotificationProvider notification = (NotificationProvider) f;
					out = notification.getNotification();
				}
			}
			return out;
		}
		
		/**
		 * Does nothing for positions outside the pages or for pages without notifications.
		 */
		public void clearNotification(int position) {
			if(position > -1 && position < getCount()) {
				Fragment f = getFragment(position);
				if(f instanceof NotificationProvider) {
					NotificationProvider notification = (NotificationProvider) f;
					notification.clearNotification();
				}
			}
		}
	}

}
