/*
 * Hosts the home dashboard: a view pager of feed pages plus fixed info panels and a feed selector
 * bar laid over them. onCreate builds lookup maps that tie each feed to its selector button id and
 * its page fragment tag, then creates the DashboardHelper that loads and holds the info shown in
 * the panels. onResume and onPause start and stop two property monitors that push player-mode and
 * login changes into the helper. Whenever the page set or current page changes, adjustUi retunes
 * the panels and selector and drives the action bar refresh animation. The songbox page exists
 * only for verified users, and checkifNeedToChangePages detects when that no longer holds.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ViewPagerFragmentDashboardStaggered extends ViewPagerFragment
    implements GoUpMarker, DashboardHelper.HeadScreen {

  /**
   * Keys are prefixed with the canonical class name so these entries do not collide with other
   * keys written into the same saved-state Bundle.
   */
  private static final String KEY_BASE = ViewPagerFragmentDashboardStaggered.class.getCanonicalName();
  private static final String KEY_STATE_PLAYERMODE = KEY_BASE + ".state_playermode";
  private static final String KEY_STATE_LOGGEDIN = KEY_BASE + ".state_login";

 
  
  private Configuration mConfiguration;
  private DashboardDrawingParams mDrawingParams;
  private PropertyMonitor<MPDStatus.MODE> mPropertyMonitorPlayerMode;
  private PropertyMonitor<String> mPropertyMonitorLoggedIn;
  
  private DashboardHelper mHelper;

  /**
   * mFragmentTagFeeds is the inverse of mFeedFragmentTags; getFeed uses it to turn the current
   * page's tag back into a feed, so both maps must be filled together.
   */
  private HashMap<DashboardFeed, Integer> mFeedSelectorIds;
  private HashMap<DashboardFeed, String> mFeedFragmentTags;
  private HashMap<String, DashboardFeed> mFragmentTagFeeds;
  

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mFeedFragmentTags = new HashMap<DashboardFeed, String>();
    mFragmentTagFeeds = new HashMap<String, DashboardFeed>();
    mFeedSelectorIds = new HashMap<DashboardFeed, Integer>();
    
    // Tags are canonical class names, the same strings getPages adds, so indexOfPageByFragmentTag
    // can find a feed's page. Every DashboardFeed constant needs an entry in mFeedSelectorIds,
    // because initSpecialView and tuneSpecialView look up each value and unbox the result.
    mFeedFragmentTags.put(DashboardFeed.USER, DashboardActiveSongboxFeedFragmentStaggered.class.getCanonicalName());
    mFeedSelectorIds.put(DashboardFeed.USER, R.id.dashboard2_feedselector_btn_user);
    mFragmentTagFeeds.put(DashboardActiveSongboxFeedFragmentStaggered.class.getCanonicalName(), DashboardFeed.USER);

    mFeedFragmentTags.put(DashboardFeed.POPULAR, DashboardPopularFeedFragmentStaggered.class.getCanonicalName());
    mFeedSelectorIds.put(DashboardFeed.POPULAR, R.id.dashboard2_feedselector_btn_popular);
    mFragmentTagFeeds.put(DashboardPopularFeedFragmentStaggered.class.getCanonicalName(), DashboardFeed.POPULAR);

    mFeedFragmentTags.put(DashboardFeed.PHOTOSTREAM, DashboardPhotostreamFeedFragmentStaggered.class.getCanonicalName());
    mFeedSelectorIds.put(DashboardFeed.PHOTOSTREAM, R.id.dashboard2_feedselector_btn_photostream);
    mFragmentTagFeeds.put(DashboardPhotostreamFeedFragmentStaggered.class.getCanonicalName(), DashboardFeed.PHOTOSTREAM);
    
    // Starts empty; updateFrom returns a bitmask of the fields that changed, which is only logged.
    mConfiguration = new Configuration();
    
    // The saved Bundle lets the helper restore its state; the helper must exist before
    // initSpecialView and the monitors use it.
    mHelper = new DashboardHelper(getFragmentActivity(), this, savedInstanceState);
    // Started in onResume and stopped in onPause; both places null-check it.
    mHelper.mInfo.mNowPlayingIndicatorInfo = new RandomFftProvider(getFragmentActivity());

    mDrawingParams = new DashboardDrawingParams(getContext(),getFragmentActivity().isTablet());
    mDrawingParams.calculate();
    
    // Each monitor restores its last seen value from the same key that onSaveInstanceState writes.
    mPropertyMonitorPlayerMode = new PropertyMonitor<MPDStatus.MODE>(savedInstanceState, KEY_STATE_PLAYERMODE);
    mPropertyMonitorLoggedIn = new PropertyMonitor<String>(savedInstanceState, KEY_STATE_LOGGEDIN);
    
    // onActivityCreated repeats these calls and also starts radio info and news listening.
    mHelper.startLoadingLibraryInfo();
    mHelper.updateLoggedInInfo();
    mHelper.startLoadingProfileInfo();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dashboard2_view_pager_staggered, container, false);

     ((DashboardScrollView)view.findViewById(R.id.dashboard2_scroll)).setListener(new DashboardScrollView.Listener() {
        @Override
        public void onOverscrollVert(DashboardScrollView dv, boolean bottom, int dist) {
        }
      });

    // Each panel is initialised once per view; tuneInfoFixedVisibility then decides which of the
    // two info panels is shown.
    initSpecialView(DashboardSpecialView.FEED_SELECTOR_FIXED, view.findViewById(R.id.dashboard2_feedselector));
    initSpecialView(DashboardSpecialView.GENERAL, view.findViewById(R.id.dashboard2_info));
    initSpecialView(DashboardSpecialView.GENERAL_HORZ, view.findViewById(R.id.dashboard2_info_horz));

    tuneInfoFixedVisibility(view);
    
    return view;
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Keeps mConfiguration in step with the new configuration so later diffs are relative to it.
    int diff = mConfiguration.updateFrom(newConfig);
    Log.d("ViewPagerFragmentDashboardStaggered::onConfigurationChanged: configChange="+Integer.toHexString(diff));
    
    DashboardScrollView scrollView = (DashboardScrollView)findViewById(R.id.dashboard2_scroll);
    // The scroll position is captured before the panel visibility swap and relayout, so the view
    // can resynchronise to it afterwards.
    scrollView.rememberScrollPositionToSync();

    tuneInfoFixedVisibility(scrollView);
    scrollView.requestLayout();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs once both the view and the activity exist, since tuning uses findViewById and the
    // helper's loaded info.
    tuneInfoFixed();
    tuneFeedSelectorFixed();
    
     Configuration currentConfiguration = getResources().getConfiguration();
    int diff = mConfiguration.updateFrom(currentConfiguration);
    Log.d("ViewPagerFragmentDashboardStaggered::onActivityCreated: configChange="+Integer.toHexString(diff));

    mHelper.startLoadingLibraryInfo();
    mHelper.startLoadingRadioInfo();
    mHelper.updateLoggedInInfo();
    mHelper.startLoadingProfileInfo();
    mHelper.startListeningToNews();
  }

  @Override
  public void onResume() {
    super.onResume();

 
    
    if(mHelper.mInfo.mNowPlayingIndicatorInfo != null) {
      mHelper.mInfo.mNowPlayingIndicatorInfo.start();
    }

    
    // The listener gets both old and new values but passes only the new mode to the helper.
    mPropertyMonitorPlayerMode.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStatePlayerMode(), new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.MODE>() {
      @Override
      public void onPropertyMonitorValueChanged(MPDStatus.MODE oldValue, MPDStatus.MODE newValue) {
        mHelper.updatePlayerModeInfo(newValue);
      }});

    // Both values are ignored; the helper re-reads the login state itself.
    mPropertyMonitorLoggedIn.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStateLogin(), new PropertyMonitor.PropertyMonitorValueListener<String>() {
      @Override
      public void onPropertyMonitorValueChanged(String oldValue, String newValue) {
        mHelper.updateLoggedInInfo();
        
      }});

    // Applies any info the helper marked as changed while the fragment was paused.
    updateInfoUi();
  }

  @Override
  public void onPause() {
    // Everything started in onResume is stopped here before the superclass pauses.
    mHelper.stopLoadingSongInfo();
    mPropertyMonitorLoggedIn.stop();
    mPropertyMonitorPlayerMode.stop();
    if(mHelper.mInfo.mNowPlayingIndicatorInfo != null) {
      mHelper.mInfo.mNowPlayingIndicatorInfo.stop();
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // The helper writes into the same Bundle it reads in onCreate, next to the two monitor keys.
    mHelper.onSaveInstanceState(outState);
    
    mPropertyMonitorPlayerMode.saveState(outState, KEY_STATE_PLAYERMODE);
    mPropertyMonitorLoggedIn.saveState(outState, KEY_STATE_LOGGEDIN);
    
  }

  @Override
  public void onDestroyView() {
    // News listening begins in onActivityCreated and ends with the view; helper info tasks run
    // until onDestroy.
    mHelper.stopListeningToNews();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    mHelper.stopInfoTasks();
    super.onDestroy();
  }

  
  @Override
  public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
    return PelvaZoAnalytics.TwAnalyticScreen.HOME_SCREEN;
  }

  
  @Override
  public String getFragmentTitle(boolean singleFragmentMode) {
    return getString(R.string.dashboard2_title);
  }

  
  @Override
  public boolean goUpToMe() {
    return true;
  }
  
  @Override
  protected ViewPagerState getPages() {
    ViewPagerState viewPagerState = new ViewPagerState();

    
    // Page order fixes page indices: the songbox page is first and exists only for a verified
    // user, while popular and photostream are always added.
    if (getFragmentActivity().getUser_2().isVerified() ) {
      viewPagerState.addPage(DashboardActiveSongboxFeedFragmentStaggered.class.getCanonicalName());
    }
    
    viewPagerState.addPage(DashboardPopularFeedFragmentStaggered.class.getCanonicalName());
    viewPagerState.addPage(DashboardPhotostreamFeedFragmentStaggered.class.getCanonicalName());

    
    return viewPagerState;
  }

  @Override
  protected boolean checkifNeedToChangePages() {

    // pages are rebuilt when the songbox page's presence no longer matches the user's verification
    boolean is_verified = getFragmentActivity().getUser_2().isVerified();
    boolean has_songbox = getPageFragmentByTag(DashboardActiveSongboxFeedFragmentStaggered.class.getCanonicalName())  !=null;
    
   // XOR is true only on a mismatch: verified with no songbox page gives true, unverified with a
   // songbox page gives true, and matching states give false.
   return is_verified ^ has_songbox;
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

    // The photo-post item stays hidden on every menu preparation, while the other three items are
    // shown.
    menu.findItem(R.id.menu_post_photo).setVisible(false);
  }

  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    final int itemId = item.getItemId();
    // menu_post_photo is the only item handled here; all others fall back to the superclass.
    if (itemId == R.id.menu_post_photo) {
      mHelper.startShowingShareUi();
    } else {
      handled = false;
    }

    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Returns null when the current page has no tag or its tag maps to no feed.
   */
  private DashboardFeed getFeed() {
    int pageIdx = getCurrentPageIndex();
    String tag = getPageFragmentTag(pageIdx);
    return tag != null ? mFragmentTagFeeds.get(tag) : null;
  }

  private void setFeed(DashboardFeed feed) {
    Log.d("ViewPagerFragmentDashboardStaggered::setFeed: new="+feed + " cur="+getFeed());
    // A feed that is already current is a no-op. A feed whose page is absent, such as USER for an
    // unverified user, yields a negative index and is only logged.
    if(getFeed() != feed) {
      int idx = indexOfPageByFragmentTag(mFeedFragmentTags.get(feed));
      if(idx < 0) {
        Log.d("ViewPagerFragmentDashboardStaggered::setFeed: not allowed feed:"+feed);
        return;
      }
      showPage(idx);
      adjustUi();
    }
  }

  private void adjustUi() {

    tuneInfoFixed();
    tuneFeedSelectorFixed();

    // The cast requires every page fragment to implement FeedScreen; otherwise a
    // ClassCastException is thrown.
    DashboardFeedHelper.FeedScreen page = (DashboardFeedHelper.FeedScreen)getPageFragment(getCurrentPageIndex());
    if(page != null) {
      DashboardFeedDesc desc = page.getDesc();
      // Only a non-expanding load animates: loading with expanding false turns it on, and loading
      // with expanding true leaves it off.
      boolean refreshOn = desc.isLoadingInProgress() && !desc.isLastLoadingExpanding();
      getFragmentActivity().getActionBarHelper().setRefreshAnimating(refreshOn);
    }
  }

  
  /**
   * Drawing params are applied before any case-specific setup.
   */
  private void initSpecialView(DashboardSpecialView idx, View v) {

    mDrawingParams.applyToView(v);
    
    switch(idx) {
    // Sets horizontal orientation, then falls through so the horizontal panel shares the GENERAL
    // initialisation.
    case GENERAL_HORZ: {
      DashboardInfoLayout dil = (DashboardInfoLayout)v.findViewById(R.id.dashboard2_info_horzdata);
      dil.setOrientation(true);
      // fall through
    }
    case GENERAL: {
      mHelper.initInfoView(v);
      break;
    }
    case FEED_SELECTOR:
    case FEED_SELECTOR_FIXED: {
      // Each selector button carries its feed as its tag, so one shared listener serves all
      // buttons.
      for(DashboardFeed dfeed : DashboardFeed.values()) {
        View vb = v.findViewById(mFeedSelectorIds.get(dfeed));
        vb.setTag(dfeed);
        ViewUtil.setOnClickListener(vb, mFeedSelectorClickListener);
      }
    }
    }
  }
  
  private View.OnClickListener mFeedSelectorClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // Views whose tag is not a DashboardFeed are ignored.
      Object tagObj = v.getTag();
      if(tagObj instanceof DashboardFeed) {
        setFeed((DashboardFeed)tagObj);
      }

    }};


  /**
   * Info panels are refreshed from the helper's data; selector buttons are re-evaluated against
   * the current page set.
   */
  private void tuneSpecialView(DashboardSpecialView viewIdx, View v) {
    switch(viewIdx) {
    case GENERAL:
      // fall Through
    case GENERAL_HORZ: {
      mHelper.tuneInfoView(v);
      break;
    }
    case FEED_SELECTOR:
    case FEED_SELECTOR_FIXED: {
      DashboardFeed curFeed = getFeed();
      for(DashboardFeed dfeed : DashboardFeed.values()) {
        View vb = v.findViewById(mFeedSelectorIds.get(dfeed));
        // A button is hidden when its feed has no page, and only the current feed's button is
        // selected.
        vb.setVisibility(indexOfPageByFragmentTag(mFeedFragmentTags.get(dfeed)) >= 0 ? View.VISIBLE : View.GONE);
        vb.setSelected(dfeed == curFeed);
      }
      break;
    }
    }
  }


  private void tuneFeedSelectorFixed() {
    tuneSpecialView(DashboardSpecialView.FEED_SELECTOR_FIXED, findViewById(R.id.dashboard2_feedselector));
  }

  
  private void tuneInfoFixed() {
    tuneSpecialView(DashboardSpecialView.GENERAL, findViewById(R.id.dashboard2_info));
    tuneSpecialView(DashboardSpecialView.GENERAL_HORZ, findViewById(R.id.dashboard2_info_horz));
  }

  
  private void tuneInfoFixedVisibility(View v) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // The horizontal panel appears when the width is at least 1.5 times the height. For example,
    // 1920x1080 gives 1620 <= 1920, so horizontal is shown; 1024x768 gives 1152 > 1024, so
    // vertical is shown; any portrait screen is vertical.
    boolean horzVisible = (Math.round(dm.heightPixels * 1.5f) <= dm.widthPixels);
    Log.d("ViewPagerFragmentDashboardStaggered::tuneInfoFixedVisibility: src.w="+dm.widthPixels + " src.h="+dm.heightPixels + " show.horz="+horzVisible);

    v.findViewById(R.id.dashboard2_info).setVisibility(horzVisible ? View.GONE : View.VISIBLE);
    v.findViewById(R.id.dashboard2_info_horz).setVisibility(horzVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void updateInfoUi() {
    // The helper can flag changes while no view exists, so panels are tuned only when the view is
    // present.
    if(mHelper.mInfo.mChanged && getView() != null) {
      tuneInfoFixed();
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
    // Pages are rebuilt only when a view exists to hold them.
    if(hasUi()) {
      refreshPages();
    }
  }

}
