/*
 * Lets the screen navigator drive the main tabbed activity. Clearing the back stack finishes the
 * activity, while titles, back and home go straight to the activity, and fragment display and
 * queued runnables go to its static helpers. Back-key handling picks between exiting, doing
 * nothing and showing home. It decides from the tag, the sidebar setting and whether the action
 * bar helper reports itself enabled, and it sometimes stops or sets up that helper along the way.
 */
package com.pelvazo.lyricplayer.android;

import android.support.v4.app.Fragment;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigatorListener;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigatorListener$BackStackProcessKeyResult;

final class MainTabbedNavigatorListener implements ScreenNavigatorListener {
    final MainTabbedActivity activity;

    MainTabbedNavigatorListener(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void clearBackStack() {
        activity.finish();
    }

    @Override
    public final void popToTag(String title) {
        activity.setTitle(title);
    }

    @Override
    public final boolean canGoBack() {
        // Back navigation is allowed only while the activity is resumed.
        return activity.resumed;
    }

    @Override
    public final void showFragment(Fragment fragment, boolean fromBackStack, boolean startNavigator) {
        MainTabbedActivity.updateScreenState(activity, fragment, fromBackStack, startNavigator);
    }

    @Override
    public final void pushFragment(Fragment fragment) {
        // Pushing the login dialog clears saved view state; other fragments are ignored.
        if (fragment instanceof LoginDialogFragment) {
            activity.getViewStateSaver().clearState();
        }
    }

    @Override
    public final void runAfterNavigation(Runnable runnable) {
        MainTabbedActivity.queueRunnable(activity, runnable);
    }

    @Override
    public final void goBack() {
        activity.goBack();
    }

    @Override
    public final void goHome() {
        activity.goHome();
    }

    @Override
    public final boolean isAtHome() {
        return activity.isBackgrounded();
    }

    @Override
    public final boolean hasTag(String tag) {
        // Only the home fragment's canonical name counts as a known tag.
        return MainTabbedActivity.getHomeFragmentClass().getCanonicalName().equals(tag);
    }

    @Override
    public final Fragment getCurrentFragment() {
        // Creates a new dashboard fragment on every call.
        return new ViewPagerFragmentDashboard();
    }

    @Override
    public final ScreenNavigatorListener$BackStackProcessKeyResult processBackStackTag(String tag) {
        // With the sidebar off the result is EXIT. A home tag with the bar enabled gives EXIT;
        // without it, the helper is stopped and the result is NOTHING_TO_DO. Another tag with the
        // bar enabled sets the bar up and gives NOTHING_TO_DO; otherwise it gives SHOW_HOME.
        if (!activity.isSidebarEnabled()) {
            return ScreenNavigatorListener$BackStackProcessKeyResult.EXIT;
        }

        // tag must be non-null, since equals is called on it.
        if (tag.equals(MainTabbedActivity.getHomeFragmentClass().getCanonicalName())) {
            if (activity.actionBarHelper.isActionBarEnabled()) {
                Log.debug("MainTabbedActivity::second back click");
                return ScreenNavigatorListener$BackStackProcessKeyResult.EXIT;
            }

            activity.actionBarHelper.onStop();
            return ScreenNavigatorListener$BackStackProcessKeyResult.NOTHING_TO_DO;
        }

        if (activity.actionBarHelper.isActionBarEnabled()) {
            activity.actionBarHelper.setupActionBar();
            return ScreenNavigatorListener$BackStackProcessKeyResult.NOTHING_TO_DO;
        }

        return ScreenNavigatorListener$BackStackProcessKeyResult.SHOW_HOME;
    }

    @Override
    public final ScreenNavigatorListener$BackStackProcessKeyResult processHomeBackStackTag(String tag) {
        // A home tag always gives NOTHING_TO_DO, stopping the helper first when its bar is
        // disabled. Any other tag gives SHOW_HOME.
        if (tag.equals(MainTabbedActivity.getHomeFragmentClass().getCanonicalName())) {
            if (!activity.actionBarHelper.isActionBarEnabled()) {
                activity.actionBarHelper.onStop();
            }

            return ScreenNavigatorListener$BackStackProcessKeyResult.NOTHING_TO_DO;
        }

        return ScreenNavigatorListener$BackStackProcessKeyResult.SHOW_HOME;
    }

    @Override
    public final boolean isShowingHome() {
        // Side effect: an enabled action bar is set up again before true is returned.
        if (activity.actionBarHelper.isActionBarEnabled()) {
            activity.actionBarHelper.setupActionBar();
            return true;
        }

        return false;
    }
}
