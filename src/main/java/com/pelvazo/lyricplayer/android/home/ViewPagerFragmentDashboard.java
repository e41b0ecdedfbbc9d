/*
 * Runs the home dashboard as a view pager of feed pages, with a shared info header and a feed
 * selector that float over whichever page is current. Page lists and selector buttons come from
 * three maps built in onCreate. The USER feed's page exists only for verified users. A scroll
 * listener on the current page and a global-layout listener on the header and selector views both
 * call updateHeaderFeedSelectorPositions, which moves the header and selector to follow the page's
 * anchor row and then schedules a delayed realignment of the other pages' lists. DashboardHelper
 * loads the header data and calls back through the HeadScreen methods at the end.
 */
package com.pelvazo.lyricplayer.android.home;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.android.visualizer.RandomFftProvider;
import com.pelvazo.lyricplayer.library.R;

import java.util.HashMap;

public class ViewPagerFragmentDashboard extends ViewPagerFragment implements GoUpMarker,
		DashboardHelper.HeadScreen {

	/**
	 * Prefix for the keys under which both property monitors save and restore their last values.
	 */
	private static final String KEY_BASE = ViewPagerFragmentDashboard.class
			.getCanonicalName();

	private static final String KEY_STATE_PLAYERMODE = KEY_BASE
			+ ".state_playermode";
	private static final String KEY_STATE_LOGGEDIN = KEY_BASE
			+ ".state_login";

	/**
	 * Starts empty and is only used to compute and log which configuration bits changed.
	 */
	private Configuration mConfiguration;

	
	private View mDashboardHeader;
	private View mDashboardHeaderHorz;
	private View mFeedSelector;

	/**
	 * Posted 100 ms after each positioning pass, and reposted on every new pass. It aligns sibling
	 * lists only while the header is shown, so hidden-header passes are left to resetSiblingLists.
	 */
	private Runnable mAdjustSiblingListsAnchorPositionRunnable = new Runnable() {
		@Override
		public void run() {
			View header = getHeader();
			if (header != null && header.getVisibility() == View.VISIBLE) {
				adjustSiblingListsAnchorPosition();
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		// MIN_VALUE cannot match a real child top, so the first scroll callback that finds a child
		// always repositions.
		private int mLastTop = Integer.MIN_VALUE;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// getChildAt takes a child index, not an adapter position, so the first visible item
			// is child 0.
			View first = view.getChildAt(0);
			if (first != null) {
				int thisTop = first.getTop();
				// Repositions only when the first row's pixel top moved, so callbacks that do not
				// scroll do no layout work.
				if (mLastTop != thisTop) {
					updateHeaderFeedSelectorPositions();
				}
				mLastTop = thisTop;
			}
		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener mHeaderSelectorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (ViewPagerFragmentDashboard.this.isAdded()) {
				// A positioning pass moves views, which triggers another layout. The flag set by
				// that pass makes the next callback skip it, breaking the loop.
				if (!mIgnoreLayoutPass) {
					updateHeaderFeedSelectorPositions();
				}
			}
			// Cleared on every callback, even when the fragment is detached, so only one layout
			// pass is ever skipped.
			mIgnoreLayoutPass = false;
		}
	};

	private DashboardHelper mHelper;
	/**
	 * Reverse of mFeedFragmentTags, used by getFeed to map the current page's tag back to its
	 * feed.
	 */
	private HashMap<DashboardFeed, String> mFeedFragmentTags;
	private HashMap<String, DashboardFeed> mFragmentTagFeeds;
	/**
	 * Button id per feed. initSpecialView and tuneSpecialView look up every DashboardFeed value
	 * here, so each value needs an entry or unboxing a missing one fails.
	 */
	private HashMap<DashboardFeed, Integer> mFeedSelectorIds;
	private Handler mHandler = new Handler();

	private PropertyMonitor<MPDStatus.MODE> mPropertyMonitorPlayerMode;
	private PropertyMonitor<String> mPropertyMonitorLoggedIn;
	private boolean mIgnoreLayoutPass;
	
	private DashboardDrawingParams mDrawingParams;

	// ///////////////////////////////////////////////////////////////////////////
	// FRAGMENT BASICS
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The maps must be filled before onCreateView, because initSpecialView reads
		// mFeedSelectorIds there.
		mFeedFragmentTags = new HashMap<DashboardFeed, String>();
		mFragmentTagFeeds = new HashMap<String, DashboardFeed>();
		mFeedSelectorIds = new HashMap<DashboardFeed, Integer>();

		mFeedFragmentTags.put(DashboardFeed.USER,
				DashboardActiveSongboxFeedFragment.class.getCanonicalName());
		mFeedSelectorIds.put(DashboardFeed.USER,
				R.id.dashboard2_feedselector_btn_user);
		mFragmentTagFeeds.put(
				DashboardActiveSongboxFeedFragment.class.getCanonicalName(),
				DashboardFeed.USER);

		mFeedFragmentTags.put(DashboardFeed.POPULAR,
				DashboardPopularFeedFragment.class.getCanonicalName());
		mFeedSelectorIds.put(DashboardFeed.POPULAR,
				R.id.dashboard2_feedselector_btn_popular);
		mFragmentTagFeeds.put(
				DashboardPopularFeedFragment.class.getCanonicalName(),
				DashboardFeed.POPULAR);

		mFeedFragmentTags.put(DashboardFeed.PHOTOSTREAM,
				DashboardPhotostreamFeedFragment.class.getCanonicalName());
		mFeedSelectorIds.put(DashboardFeed.PHOTOSTREAM,
				R.id.dashboard2_feedselector_btn_photostream);
		mFragmentTagFeeds.put(
				DashboardPhotostreamFeedFragment.class.getCanonicalName(),
				DashboardFeed.PHOTOSTREAM);

		mConfiguration = new Configuration();
				
		// The helper receives this fragment as its HeadScreen. The random FFT provider becomes the
		// now-playing indicator source, which onResume starts and onPause stops.
		mHelper = new DashboardHelper(getFragmentActivity(), this, savedInstanceState);
		mHelper.mInfo.mNowPlayingIndicatorInfo = new RandomFftProvider(
				getFragmentActivity());

		// Calculated before onCreateView, which applies these params to each special view.
		mDrawingParams = new DashboardDrawingParams(getContext(), getFragmentActivity().isTablet());
		mDrawingParams.calculate();

		// Each monitor restores its last value from the saved state under its key, and
		// onSaveInstanceState writes it back under the same key.
		mPropertyMonitorPlayerMode = new PropertyMonitor<MPDStatus.MODE>(savedInstanceState, KEY_STATE_PLAYERMODE);
		mPropertyMonitorLoggedIn = new PropertyMonitor<String>(savedInstanceState, KEY_STATE_LOGGEDIN);

		mHelper.startLoadingLibraryInfo();
		mHelper.updateLoggedInInfo();
		mHelper.startLoadingProfileInfo();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dashboard2_view_pager, container,
				false);
		
		initSpecialView(DashboardSpecialView.FEED_SELECTOR_FIXED,
				v.findViewById(R.id.dashboard2_feedselector));
		initSpecialView(DashboardSpecialView.GENERAL,
				v.findViewById(R.id.dashboard2_info));
		initSpecialView(DashboardSpecialView.GENERAL_HORZ,
				v.findViewById(R.id.dashboard2_info_horz));
		
		// Shows either the vertical or the horizontal header, chosen by screen shape.
		tuneInfoFixedVisibility(v);
		
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    int diff = mConfiguration.updateFrom(newConfig);
		Log.d("ViewPagerFragmentDashboard::onConfigurationChanged: configChange="
				+ Integer.toHexString(diff));
		// Rotation can change the width-to-height ratio, so the header variant is picked again.
		tuneInfoFixedVisibility(getView());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	        
		// Assigns mDashboardHeader and mDashboardHeaderHorz, so it must run before the listeners
		// are added to them.
		tuneInfoFixed();
		
		mDashboardHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				mHeaderSelectorLayoutListener);
		mDashboardHeaderHorz.getViewTreeObserver().addOnGlobalLayoutListener(
				mHeaderSelectorLayoutListener);

		// Finds the selector on the first call and registers the same layout listener on it.
		tuneFeedSelectorFixed();

		Configuration cfg = getResources().getConfiguration();
	    int diff = mConfiguration.updateFrom(cfg);
		Log.d("ViewPagerFragmentDashboard::onActivityCreated: configChange="
				+ Integer.toHexString(diff));
		
		// The loads from onCreate are repeated here, adding radio info and the news listener.
		// onDestroyView stops the news listener.
		mHelper.startLoadingLibraryInfo();
		mHelper.startLoadingRadioInfo();
		mHelper.updateLoggedInInfo();
		mHelper.startLoadingProfileInfo();
		mHelper.startListeningToNews();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mHelper.mInfo.mNowPlayingIndicatorInfo != null)
			mHelper.mInfo.mNowPlayingIndicatorInfo.start();
		
		// Player-mode changes are forwarded to the helper, and login changes trigger a logged-in
		// info refresh. onPause stops both monitors.
		mPropertyMonitorPlayerMode.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStatePlayerMode(),
				new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.MODE>(){

					@Override
					public void onPropertyMonitorValueChanged(MPDStatus.MODE oldValue,
							MPDStatus.MODE newValue) {
						mHelper.updatePlayerModeInfo(newValue);
					}
			
		});
		mPropertyMonitorLoggedIn.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStateLogin(),
				new PropertyMonitor.PropertyMonitorValueListener<String>(){

					@Override
					public void onPropertyMonitorValueChanged(String oldValue,
							String newValue) {
						mHelper.updateLoggedInInfo();
					}
			
		});
		
		// Picks up helper data that changed while the fragment was paused.
		updateInfoUi();
	}

	@Override
	public void onPause() {
		mHelper.stopLoadingSongInfo();

		mPropertyMonitorLoggedIn.stop();
		mPropertyMonitorPlayerMode.stop();
		
		if (mHelper.mInfo.mNowPlayingIndicatorInfo != null)
			mHelper.mInfo.mNowPlayingIndicatorInfo.stop();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
		
		mPropertyMonitorPlayerMode.saveState(outState, KEY_STATE_PLAYERMODE);
		mPropertyMonitorLoggedIn.saveState(outState, KEY_STATE_LOGGEDIN);
	}
	
	@Override
	public void onDestroyView() {
		mHelper.stopListeningToNews();
				
		// Drops a pending realignment so it does not run after the views are gone.
		mHandler.removeCallbacks(mAdjustSiblingListsAnchorPositionRunnable);

		ViewUtil.removeOnGlobalLayoutListener(mDashboardHeader
				.getViewTreeObserver(), mHeaderSelectorLayoutListener);
		ViewUtil.removeOnGlobalLayoutListener(mDashboardHeaderHorz
				.getViewTreeObserver(), mHeaderSelectorLayoutListener);
		ViewUtil.removeOnGlobalLayoutListener(mFeedSelector
				.getViewTreeObserver(), mHeaderSelectorLayoutListener);
		// Nulling mFeedSelector makes tuneFeedSelectorFixed look it up again and re-register the
		// listener for the next view.
		mDashboardHeader = null;
		mDashboardHeaderHorz = null;
		mFeedSelector = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		mHelper.stopInfoTasks();
		super.onDestroy();
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ANALYTICS
	// /////////////////////////////////////////////////////////////////////////////////

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.HOME_SCREEN;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// DISPLAY
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public String getFragmentTitle(boolean forActionBar) {
		return getString(R.string.dashboard2_title);
	}

	@Override
	public boolean goUpToMe() {
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// VIEW PAGER
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	protected ViewPagerState getPages() {
		// Page order is songbox, popular, photostream, so there are two pages for unverified users
		// and three for verified ones.
		ViewPagerState ret = new ViewPagerState();

		// Active songbox - only for verified accounts
		if (getFragmentActivity().getUser_2().isVerified())
			ret.addPage(DashboardActiveSongboxFeedFragment.class
					.getCanonicalName());

		// Popular
		ret.addPage(DashboardPopularFeedFragment.class.getCanonicalName());

		// PhotoStream
		ret.addPage(DashboardPhotostreamFeedFragment.class.getCanonicalName());

		return ret;
	}

	@Override
	protected boolean checkifNeedToChangePages() {
		boolean shouldBe = getFragmentActivity().getUser_2().isVerified();
		boolean is = (getPageFragmentByTag(DashboardActiveSongboxFeedFragment.class
				.getCanonicalName()) != null);
		// XOR is true when verification and the songbox page's presence disagree. For example, a
		// verified user with no songbox page gets true, which asks for a page rebuild.
		return shouldBe ^ is;
	}

	@Override
	protected void onPageFragmentsChanged() {
		super.onPageFragmentsChanged();
		adjustUi();
	}

	@Override
	protected void onPageChanged() {
		adjustUi();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// OPTIONS MENU
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.dashboard2_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.findItem(R.id.menu_settings).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		menu.findItem(R.id.menu_post).setVisible(true);
		// Hidden here, but onOptionsItemSelected still handles it by opening the share UI.
		menu.findItem(R.id.menu_post_photo).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_post_photo is handled here; every other item goes to the superclass.
		boolean consumed = true;

		int id = item.getItemId();
		if (id == R.id.menu_post_photo) {
			mHelper.startShowingShareUi();
		} else {
			consumed = false;
		}
		
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// FEED
	// ///////////////////////////////////////////////////////////////////////////

	private DashboardFeed getFeed() {
		int curIdx = getCurrentPageIndex();
		String tag = getPageFragmentTag(curIdx);
		// Null when the current page has no tag or its tag is not one of the three feed tags.
		return (tag != null ? mFragmentTagFeeds.get(tag) : null);
	}

	private void setFeed(DashboardFeed newFeed) {
		Log.d("ViewPagerFragmentDashboard::setFeed: new=" + newFeed + " cur="
				+ getFeed());

		DashboardFeed curFeed = getFeed();
		if (curFeed != newFeed) {
			// A negative index means the feed has no page. For example, USER for an unverified
			// user gets only a log entry.
			int newIdx = indexOfPageByFragmentTag(mFeedFragmentTags.get(newFeed));
			if (newIdx < 0) {
				Log.d("ViewPagerFragmentDashboard::setFeed: not allowed feed:"
						+ newFeed);
			} else {

				showPage(newIdx);
				adjustUi();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// UI
	// ///////////////////////////////////////////////////////////////////////////

	private void adjustUi() {

		tuneInfoFixed();
		tuneFeedSelectorFixed();

		// Assumes every page is a DashboardFeedFragmentBase.
		DashboardFeedFragmentBase f = (DashboardFeedFragmentBase) getPageFragment(getCurrentPageIndex());
		if (f != null) {
			DashboardFeedDesc desc = f.getDesc();
			// Spins the refresh indicator only for a non-expanding load. A load in progress with
			// isLastLoadingExpanding true shows no animation.
			boolean anim = desc.isLoadingInProgress() && !desc.isLastLoadingExpanding();
			getFragmentActivity().getActionBarHelper().setRefreshAnimating(anim);
			// Attaches the shared scroll listener to the page now shown, so header tracking
			// follows page changes.
			f.setViewPagerScrollListener(mScrollListener);
			updateHeaderFeedSelectorPositions();
		}
	}

	@TargetApi(11)
	private void updateHeaderFeedSelectorPositions() {
		Fragment currentPage = getCurrentPage();
		if (currentPage != null
				&& currentPage instanceof DashboardFeedFragmentBase) {
			DashboardFeedFragmentBase f = (DashboardFeedFragmentBase) currentPage;

			// The anchor is the current page's row whose position the header copies. A null anchor
			// skips the whole pass.
			View anchor = f.getHeaderAnchor();
			if (anchor != null) {
					View header = getHeader();
					int headerHeight = header.getMeasuredHeight();
					int selectorHeight = mFeedSelector.getMeasuredHeight();
					// The list reserves room for both overlays. For example, a 200 px header and a
					// 48 px selector give an anchor height of 248.
					f.setAnchorHeight(headerHeight + selectorHeight);
					
					int topOfAnchor = anchor.getTop();
					int bottomOfAnchor = topOfAnchor + headerHeight;
					
					// A null parent means the anchor row has scrolled out of the list, so the
					// header is hidden instead of positioned.
					if (anchor.getParent() != null) {
						if (header.getVisibility() != View.VISIBLE) {
							// When the header reappears, the other pages scroll back to their top
							// so their anchors line up with it.
							resetSiblingLists(true);
							header.setVisibility(View.VISIBLE);
						}
						// setY needs API 11, so older releases move the view by the difference
						// between the target and the current top.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							int offset = topOfAnchor - header.getTop();
							header.offsetTopAndBottom(offset);
						} else {
							header.setY(topOfAnchor);
						}
				
					} else {
						if (header.getVisibility() == View.VISIBLE) {
							// When the header disappears, the other pages skip past their header
							// rows to match the scrolled state.
							resetSiblingLists(false);
						}
						header.setVisibility(View.INVISIBLE);
					}
					
					// The selector sticks below the header until the header's bottom leaves the
					// screen. With headerHeight 200 and anchor top -150, bottomOfAnchor is 50 and
					// the selector sits at y 50. With anchor top -210, bottomOfAnchor is -10 and
					// the selector pins to 0.
					if (anchor.getParent() != null
							&& bottomOfAnchor > 0
							&& mFeedSelector.getParent() != null) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							int offset = bottomOfAnchor - mFeedSelector.getTop();
							mFeedSelector.offsetTopAndBottom(offset);
						} else {
							mFeedSelector.setY(bottomOfAnchor);
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							mFeedSelector.offsetTopAndBottom(-mFeedSelector.getTop());
						} else {
							mFeedSelector.setY(0);
						}
					}

					// The views just moved will cause a layout pass, which the listener must skip.
					mIgnoreLayoutPass = true;
					// Removing before posting debounces the realignment, so only the last pass
					// within 100 ms runs it.
					mHandler.removeCallbacks(mAdjustSiblingListsAnchorPositionRunnable);
					mHandler.postDelayed(
							mAdjustSiblingListsAnchorPositionRunnable, 100);

			}
		}
	}

	/**
	 * True selects row 0 so each sibling shows its anchor. False selects the first non-header row,
	 * just past its header views. The current page and pages without a view are skipped.
	 */
	private void resetSiblingLists(boolean anchor) {
		int pageCount = getFragmentsCount();
		for (int i = 0; i < pageCount; ++i) {
			if (i != getCurrentPageIndex()) {
				DashboardFeedFragmentBase f = (DashboardFeedFragmentBase) getPageFragment(i);
				ListView lv = (f != null && f.getView() != null ? f.getListView() : null);
				if (lv != null) {
					lv.setSelection(anchor ? 0 : lv.getHeaderViewsCount());
				}
			}
		}
	}

	private void adjustSiblingListsAnchorPosition() {
		// Reached only through the runnable while the header is visible, and casts the current
		// page without a check.
		DashboardFeedFragmentBase f = (DashboardFeedFragmentBase) getCurrentPage();
		ListView lv = f.getListView();
		// The same child-index lookup as in the scroll listener; the first visible row is
		// child 0, whatever its adapter position.
		View topView = lv.getChildAt(0);
		if (topView != null) {
			int topPos = topView.getTop();
			int pageCount = getFragmentsCount();
			for (int i = 0; i < pageCount; ++i) {
				if (i != getCurrentPageIndex()) {
					DashboardFeedFragmentBase siblingPage = (DashboardFeedFragmentBase) getPageFragment(i);
					ListView siblingList = (siblingPage != null && siblingPage.getView() != null ? siblingPage.getListView() : null);
					if (siblingList == null) {
						continue;
					}
					// Puts each sibling's row 0 at the same pixel offset as the current list's
					// first visible row, so switching pages does not make the header jump.
					siblingList.setSelectionFromTop(0, topPos);
				}
			}
		}
	}

	private View getHeader() {
		DisplayMetrics m = getResources().getDisplayMetrics();
		// The horizontal variant is used for wide screens, matching the choice made in
		// tuneInfoFixedVisibility.
		return displayMetricsHorizontal(m) ? mDashboardHeaderHorz : mDashboardHeader;
	}

	private void initSpecialView(DashboardSpecialView specialView, View v) {
        mDrawingParams.applyToView(v);

		switch (specialView) {
		case GENERAL_HORZ: {
			DashboardInfoLayout layout = (DashboardInfoLayout)v.findViewById(R.id.dashboard2_info_horzdata); 
			// With no break, the horizontal view also falls through to initInfoView after its
			// inner layout is made horizontal.
			layout.setOrientation(true);
		}
		case GENERAL:
			mHelper.initInfoView(v);
			break;
		case FEED_SELECTOR:
		case FEED_SELECTOR_FIXED:
			for (DashboardFeed feed : DashboardFeed.values()) {
				View b = v.findViewById(mFeedSelectorIds.get(feed));
				// Tagging each button with its feed lets the shared click listener know which feed
				// was chosen.
				b.setTag(feed);
				ViewUtil.setOnClickListener(b, mFeedSelectorClickListener);
			}
			break;
		default:
			break;
		}
	}

	private void tuneSpecialView(DashboardSpecialView specialView, View v) {
		switch (specialView) {
		case GENERAL:
		case GENERAL_HORZ:
			mHelper.tuneInfoView(v);
			break;
		case FEED_SELECTOR:
		case FEED_SELECTOR_FIXED: {
			DashboardFeed feed = getFeed();
			for (DashboardFeed f : DashboardFeed.values()) {
				View b = v.findViewById(mFeedSelectorIds.get(f));
				// Buttons for feeds with no page are GONE, and the button for the current feed is
				// marked selected.
				b.setVisibility(indexOfPageByFragmentTag(mFeedFragmentTags
						.get(f)) < 0 ? View.GONE : View.VISIBLE);
				b.setSelected(f == feed);
			}
		}
			break;
		default:
			break;
		}
	}

	private void tuneFeedSelectorFixed() {
		if (mFeedSelector == null) {
			mFeedSelector = findViewById(R.id.dashboard2_feedselector);
			mFeedSelector.getViewTreeObserver()
					.addOnGlobalLayoutListener(mHeaderSelectorLayoutListener);
		}
		tuneSpecialView(DashboardSpecialView.FEED_SELECTOR_FIXED, mFeedSelector);
	}

	private void tuneInfoFixed() {
		// Looked up again on each call instead of cached, unlike mFeedSelector.
		mDashboardHeader = findViewById(R.id.dashboard2_info);
		mDashboardHeaderHorz = findViewById(R.id.dashboard2_info_horz);
		
		tuneSpecialView(DashboardSpecialView.GENERAL, mDashboardHeader);
		tuneSpecialView(DashboardSpecialView.GENERAL_HORZ, mDashboardHeaderHorz);
	}
	
	private boolean displayMetricsHorizontal(DisplayMetrics m) {
		// The screen counts as horizontal when its width is at least 1.5 times its height,
		// rounded. 1280x720 needs 1080, so it is horizontal. 800x600 needs 900, so it is not.
		return m.widthPixels >= Math.round(m.heightPixels * 1.5f);	
	}
	
	private void tuneInfoFixedVisibility(View v) {
	    DisplayMetrics m = getResources().getDisplayMetrics();
	    boolean horz = displayMetricsHorizontal(m);

		Log.d("ViewPagerFragmentDashboard::tuneInfoFixedVisibility"
			+ ": src.w=" + m.widthPixels 
			+ " src.h=" + m.heightPixels 
			+ " show.horz=" + horz);
		
	    // The unused variant is GONE, so it takes no layout space.
	    v.findViewById(R.id.dashboard2_info).setVisibility(horz ? View.GONE : View.VISIBLE);
		v.findViewById(R.id.dashboard2_info_horz).setVisibility(horz ? View.VISIBLE : View.GONE);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// HELPER
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void updateInfoUi() {
		// Retunes only when the helper marks its info as changed and the view exists.
		if (mHelper.mInfo.mChanged) {
			if (getView() != null) {
				tuneInfoFixed();
			}
		}
	}

	@Override
	public DashboardHelper getHelper() {
		return mHelper;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public boolean hasUi() {
		return getView() != null;
	}

	@Override
	public void updateFeedList() {
		// Pages are refreshed only while a view exists.
		if (hasUi()) {
			refreshPages();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// UI LISTENERS
	// ///////////////////////////////////////////////////////////////////////////

	private View.OnClickListener mFeedSelectorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons without a DashboardFeed tag are ignored. The tags are set in
			// initSpecialView.
			Object tag = v.getTag();
			if (tag instanceof DashboardFeed) {
				DashboardFeed feed = (DashboardFeed) tag;
				setFeed(feed);
			}
		}
	};
}
