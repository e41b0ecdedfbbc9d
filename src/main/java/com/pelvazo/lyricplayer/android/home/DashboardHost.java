/*
 * Declares what a dashboard host supplies: a sign-in fragment factory, layout invalidation and
 * refresh requests, and queries for its active and resumed state.
 */
package com.pelvazo.lyricplayer.android.home;

import android.support.v4.app.Fragment;

/**
 * The host interface to implement if you want to host a {@link DashboardHelper} 
 */
interface DashboardHost {
    /**
     * Create a proper fragment for sign-in.
     * @return adequate Fragment instance
     */
    Fragment createSignInFragment();
    
    /** call this when the layout will change */
    void invalidateLayout();
    
    /** ask host if it is active */
    boolean isActive();

    /** Ask to refresh the dashboard layout */
    void refreshDashboard();
    
    boolean isResumed();
}
