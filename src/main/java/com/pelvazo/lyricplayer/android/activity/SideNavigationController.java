/*
 * Drives a side navigator that slides the navigator container sideways, and handles its touch
 * gestures. setNavigatorOpen(true) installs gesture detectors and touch hooks on the content
 * frame, the action bar and the main layout; false removes them, stops and drops the slider,
 * scrolls back to 0 and hides the navigator fragment. The Slider is built lazily by
 * getSideNavigator and shared by all the touch helper classes, which read touchActive and the
 * detectors directly. The horizontal scroll of the navigator container tells whether the navigator
 * is out.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.pelvazo.common.view.LinearLayoutEx;
import com.pelvazo.common.view.RelativeLayoutEx;
import com.pelvazo.common.view.Slider;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.NineFrameLayoutEx;

public final class SideNavigationController {
    private PelvaZoAnalytics analytics;
    
    /**
     * Read by SideNavPreTouchListener; reset to false when the feature is turned off.
     */
    boolean touchActive = false;
    /**
     * Whether the touch hooks are installed, not whether the panel is visually out.
     */
    private boolean navOpen;
    
    View navigatorFragment;
    View navigatorContainer;
    RelativeLayoutEx mainLayout;
    
    private LinearLayoutEx actionBar; //outter
    private NineFrameLayoutEx contentFrame; //inner
    
    GestureDetector navTouchDetector;
    GestureDetector mainTouchDetector;
    
    private Slider sideNavPanel;
    private Context appContext;
    
    public SideNavigationController(Activity activity, PelvaZoAnalytics analytics) {
        this.analytics = analytics;
        navigatorFragment = activity.findViewById(R.id.navigator_fragment);
        actionBar = (LinearLayoutEx) activity.findViewById(R.id.actionbar_compat);
        contentFrame = (NineFrameLayoutEx) activity.findViewById(android.R.id.content);
        navigatorContainer = (RelativeLayoutEx) activity.findViewById(R.id.navigator_container);
        mainLayout = (RelativeLayoutEx) activity.findViewById(R.id.main_layout);
        appContext = activity.getApplicationContext();
        // The navigator fragment starts hidden.
        navigatorFragment.setVisibility(View.GONE);
    }
    
    public final void setNavigatorOpen(final boolean open) {
        // A repeated call with the same value does nothing, so hooks are never installed twice.
        if(navOpen != open) {
            if (open) {
                // Two detectors: this one is fed by the content frame's pre-touch hook, the second
                // by the main layout's interceptor.
                navTouchDetector = new GestureDetector(appContext, new FlingGestureListener(this, appContext));
                contentFrame.setPreProcessTouchListener(new SideNavPreTouchListener(this));
                contentFrame.setPostProcessTouchListener(new SideNavPostTouchListener(this));
                actionBar.setPostProcessTouchListener(new SideNavContentTouchListener(this));
                
                mainTouchDetector = 
                        new GestureDetector(appContext, new BezelGestureListener(this, appContext));
                mainLayout.setPreProcessTouchListener(
                        new ActivityTouchInterceptor(this));
            } else {
                // forceStop halts any running movement before the slider is dropped;
                // getSideNavigator builds a new one on next use.
                if (null != sideNavPanel) {
                    sideNavPanel.forceStop();
                    sideNavPanel = null;
                }
                // Scrolling back to 0 makes isNavigatorScrolled report false again.
                navigatorContainer.scrollTo(0, 0);
                contentFrame.setPreProcessTouchListener(null);
                navTouchDetector = null;
                contentFrame.setPostProcessTouchListener(null);
                actionBar.setPostProcessTouchListener(null);
                mainLayout.setPreProcessTouchListener(null);
                mainTouchDetector = null;
                touchActive = false;
                navigatorFragment.setVisibility(View.GONE);
            }
            this.navOpen = open;
        }
    }

    public final void closeNavigator() {
        // Builds the slider if needed even when the feature is off, unlike collapseNavigator,
        // which checks navOpen first.
        this.getSideNavigator().animateToMinimum();
    }

    public final void toggleNavigator() {
        if (!navOpen) return;
        // The screen view is tracked only when opening from the closed position, where scrollX is
        // 0.
        if (!isNavigatorScrolled()) {
            analytics.trackScreen(PelvaZoAnalytics.TwAnalyticScreen.SIDE_NAV);
        }
        this.getSideNavigator().animateToMaximum();
    }
    
    public final boolean isNavigatorScrolled() {
        // Any nonzero horizontal scroll, in either direction, counts as scrolled.
        if (navigatorContainer.getScrollX() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void collapseNavigator() {
        if (!navOpen) return;
        this.getSideNavigator().animateToMinimum();
    }
    
    final Slider getSideNavigator() {
        // Built on first use with the side_navigator_width dimension, snapping enabled and a
        // listener bound to this controller.
        if (null == sideNavPanel) {
            final Resources res = appContext.getResources();
            final int sideNavWidth = res.getDimensionPixelSize(R.dimen.side_navigator_width);
            sideNavPanel = new Slider(appContext, sideNavWidth);
            sideNavPanel.enableSnap();
            sideNavPanel.setListener(new SideNavigatorSliderListener(this));
        }
        return sideNavPanel;
    }
}
