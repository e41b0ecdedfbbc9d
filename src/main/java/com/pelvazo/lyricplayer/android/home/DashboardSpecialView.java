package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.library.R;

// TODO: abstract these better so they can be defined in feed-instance-specific classes
public enum DashboardSpecialView {
  GENERAL(R.layout.alias_dashboard2_info), // general purpose message viewer
  GENERAL_HORZ(R.layout.dashboard2_info_horz), // general purpose message viewer
  FEED_SELECTOR(R.layout.dashboard2_feedselector),

  /** FEED_SELECTOR, but that uses a fixed icon size of medium, always */
  FEED_SELECTOR_FIXED(R.layout.dashboard2_feedselector),
  RETRY(R.layout.dashboard2_retry),
  EXPANDING(R.layout.dashboard2_expanding); // expanding list view
  
  /**
   * Computed once from values(), so adding a constant updates the count without further edits.
   */
  public final static int COUNT = DashboardSpecialView.values().length;

  public final int mLayoutId;
  
  private DashboardSpecialView(int layoutId) {
    mLayoutId = layoutId;
  }
}
