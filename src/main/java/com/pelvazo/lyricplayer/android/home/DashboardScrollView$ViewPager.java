package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Keeps its own page listener installed at all times: every constructor registers a
 * ViewPagerPageListener with the base pager. Listeners set later are only stored in
 * pageChangeListener and never replace the internal one.
 */
public class DashboardScrollView$ViewPager extends com.pelvazo.lyricplayer.android.viewpager.ViewPager {
    android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener;

    public DashboardScrollView$ViewPager(Context context) {
        super(context);
        installPageListener();
    }
    
    public DashboardScrollView$ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installPageListener();
    }
    
    public DashboardScrollView$ViewPager(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle argument is not passed on; the two-argument base constructor is used.
        super(context, attrs);
        installPageListener();
    }
    
    private void installPageListener() {
        super.setOnPageChangeListener(new ViewPagerPageListener(this, (byte) 0));
    }
    
    @Override
    public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

}
