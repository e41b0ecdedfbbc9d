/*
 * Lets the screen navigator drive the main tabbed activity. Clearing the back stack finishes the
 * activity, while titles, the fragment manager's index cleaning and the UI state go straight to
 * the activity, and fragment display and queued runnables go to its static helpers. Back-key handling picks between exiting, doing
 * nothing and showing home. It decides from the tag, the sidebar setting and whether the action
 * bar helper reports itself enabled, and it sometimes stops or sets up that helper along the way.
 */
package com.pelvazo.lyricplayer.android;

import android.support.v4.app.Fragment;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigatorListener;

final class MainTabbedNavigatorListener implements ScreenNavigatorListener {
    final MainTabbedActivity activity;

    MainTabbedNavigatorListener(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void finish() {
        activity.finish();
    }

    @Override
    public final void setTitle(String title) {
        activity.setTitle(title);
    }

    @Override
    public final boolean isActivityResumed() {
        // Back navigation is allowed only while the activity is resumed.
        return activity.resumed;
    }

    @Override
    public final void onFragmentShown(Fragment fragment, boolean isActiveFragment, boolean isHomeFragment,
            boolean animate) {
        MainTabbedActivity.updateScreenState(activity, fragment, isActiveFragment, isHomeFragment);
    }

    @Override
    public final void onDialogClosed(Fragment fragment) {
        // Closing the login dialog finishes the login flow; other fragments are ignored.
        if (fragment instanceof LoginDialogFragment) {
            activity.getLoginHelper().processAfterLoginFragment();
        }
    }

    @Override
    public final void fragmentManagerEnqueueAction(Runnable runnable, boolean immediate) {
        MainTabbedActivity.queueRunnable(activity, runnable, immediate);
    }

    @Override
    public final void fragmentManagerCleanActiveIndexes() {
        activity.fragmentManagerCleanActiveIndexes();
    }

    @Override
    public final void fragmentManagerEnqueueCleanActiveIndexes() {
        activity.fragmentManagerEnqueueCleanActiveIndexes();
    }

    @Override
    public final boolean isActivityUiShown() {
        return activity.isUiShown();
    }

    @Override
    public final boolean isHomeFragment(String tag) {
        // Only the home fragment's canonical name counts as a known tag.
        return MainTabbedActivity.getHomeFragmentClass().getCanonicalName().equals(tag);
    }

    @Override
    public final Fragment createHomeFragment() {
        // Creates a new dashboard fragment on every call.
        return new ViewPagerFragmentDashboard();
    }

    @Override
    public final ScreenNavigatorListener.BackStackProcessKeyResult onBackStackEmptyByBackKey(String tag) {
        // With the sidebar off the result is EXIT. A home tag with the bar enabled gives EXIT;
        // without it, the helper is stopped and the result is NOTHING_TO_DO. Another tag with the
        // bar enabled sets the bar up and gives NOTHING_TO_DO; otherwise it gives SHOW_HOME.
        if (!activity.isSideNavigatorEnabled()) {
            return ScreenNavigatorListener.BackStackProcessKeyResult.EXIT;
        }

        // tag must be non-null, since equals is called on it.
        if (tag.equals(MainTabbedActivity.getHomeFragmentClass().getCanonicalName())) {
            if (activity.actionBarHelper.isActionBarEnabled()) {
                Log.debug("MainTabbedActivity::second back click");
                return ScreenNavigatorListener.BackStackProcessKeyResult.EXIT;
            }

            activity.actionBarHelper.onStop();
            return ScreenNavigatorListener.BackStackProcessKeyResult.NOTHING_TO_DO;
        }

        if (activity.actionBarHelper.isActionBarEnabled()) {
            activity.actionBarHelper.setupActionBar();
            return ScreenNavigatorListener.BackStackProcessKeyResult.NOTHING_TO_DO;
        }

        return ScreenNavigatorListener.BackStackProcessKeyResult.SHOW_HOME;
    }

    @Override
    public final ScreenNavigatorListener.BackStackProcessKeyResult onBackStackEmptyByUpKey(String tag) {
        // A home tag always gives NOTHING_TO_DO, stopping the helper first when its bar is
        // disabled. Any other tag gives SHOW_HOME.
        if (tag.equals(MainTabbedActivity.getHomeFragmentClass().getCanonicalName())) {
            if (!activity.actionBarHelper.isActionBarEnabled()) {
                activity.actionBarHelper.onStop();
            }

            return ScreenNavigatorListener.BackStackProcessKeyResult.NOTHING_TO_DO;
        }

        return ScreenNavigatorListener.BackStackProcessKeyResult.SHOW_HOME;
    }

    @Override
    public final boolean onBeforeProcessBackKey() {
        // Handled (no pop) only while the host is in the background, as the first commit's isAtHome
        // answered; the shown action bar is no reason to keep the screen.
        return !activity.isUiShown();
    }
}
