/*
 * Drives the ad banner for the main tabbed activity, which forwards its lifecycle callbacks here.
 * On start the handler either marks the ad view for setup (unverified user) or asks the server
 * whether the user is ad-free, then stores the answer in preferences and sets up the view. Setup
 * waits until the activity's UI is shown, creates the ad agent at most once after each
 * onActivityCreated, and then recomputes the ad container's visibility from the window layout and
 * the top-level fragment. Visibility updates run through a Handler, and a pending post is removed
 * before a new one is added so they coalesce. While the UI is shown, song changes feed artist,
 * album and title keywords to the ad agent.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.task.CheckAdFreeTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AdNetworkAdapter;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.fragments.AdVisibility;
import com.pelvazo.lyricplayer.library.R;

public class AdvertisementHandler {

    /**
     * Keyword format for the ad agent; artist "A", album "B" and title "C" give
     * "artist:A,album:B,song:C".
     */
    private static final String FORMAT_SONG_KEYWORDS = "artist:%s,album:%s,song:%s";

    private MainTabbedActivity mActivity;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this handler, and visibility runs are posted there.
     */
    private Handler mHandler;

    private CheckAdFreeTask mCheckAdFreeTask;

    private AdNetworkAdapter mAdAgent;
    private PropertyMonitor<Song> mPropertyMonitorSong;
    /**
     * Set by onActivityCreated and cleared by the first setupAdView that finds no agent, so a null
     * result from createAdAgent is not retried until the next creation.
     */
    private boolean mNeedSetupAdAgent;
    /**
     * Set when setup is requested before the UI is shown, or on start for an unverified user;
     * onActivityUiShown checks it.
     */
    private boolean mNeedSetupAdView;

    public AdvertisementHandler(MainTabbedActivity activity) {
        mActivity = activity;
        mHandler = new Handler();
    }

    private void startCheckAdFreeTask() {
        Log.d("AdvertisementHandler::startCheckAdFreeTask: ");
        // Cancels any running check so that only one task reports a result.
        stopCheckAdFreeTask();

        mCheckAdFreeTask = new CheckAdFreeTask(new NetworkDataHandler<Boolean>() {

            // Stays null until the server answers, so an error leaves it null.
            private Boolean mAdFree = null;

            @Override
            public void onDataReady(Boolean returnVal, String etag) {
                Log.d("AdvertisementHandler::startCheckAdFreeTask::onDataReady: got: " + returnVal);
                mAdFree = returnVal;
            }

            @Override
            public void onError(NetworkDataError error, int errCode) {
                Log.d("AdvertisementHandler::startCheckAdFreeTask::onError: neterr="+error+" code="+errCode);
            }

            @Override
            public void onDataNotModified() {
            }

            @Override
            public void onStopLoad() {
                // Cleared before reporting, so a later stopCheckAdFreeTask does not cancel a task
                // that has already finished.
                mCheckAdFreeTask = null;
                // A null answer (no data) counts as not ad-free, as does false.
                onAdFreeChecked(mAdFree != null && mAdFree);
            }

        }, mActivity.getPelvaZoProtocol());

        mCheckAdFreeTask.execute();
    }

    private void stopCheckAdFreeTask() {
        if (mCheckAdFreeTask != null) {
            mCheckAdFreeTask.cancel();
            mCheckAdFreeTask = null;
        }
    }

    /**
     * Persists the flag before setupAdView, so the isAdEnabled call inside setup already sees the
     * new value.
     */
    public void onAdFreeChecked(boolean isAdFree) {
        mActivity.getPreferences().setUserAdFree(isAdFree);
        setupAdView();
    }

    public boolean isAdEnabled() {
        // Enable ads if:
        //  this is not the ad free version and user does not have ad-free flag.
        return mActivity.getAppConfig().isAdsEnabled() && (!mActivity.getPreferences().isUserAdFree());
    }

    /**
     * Shows the ad only if less than a quarter of the display height lies outside the main layout
     * and the status bar; e.g. 1920px display, 1700px layout and status top 60 give 220-60=160 <
     * 480, so the ad is visible.
     */
    private final Runnable mUpdateAdVisibility = new Runnable() {
        @Override
        public void run() {
            // Does nothing while the activity is not in the foreground; onActivityStarted or
            // setupAdView requests another run later.
            if (mActivity.isFinishing() || !mActivity.isActivityResumed()) {
                return;
            }

            // The layout is not available yet, so visibility is left as it is.
            View mainLayout = mActivity.findViewById(R.id.main_layout);
            if (mainLayout == null) {
                return;
            }

            boolean isAdVisible = false;
            if (isAdEnabled()) {
                Rect rect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                int contentHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
                int titleBarHeight = contentHeight - mainLayout.getHeight();
                int nonContentHeight = titleBarHeight - statusBarHeight;
                isAdVisible = nonContentHeight < (contentHeight/4);

                if (isAdVisible) {
                    Fragment currentFragment = mActivity.getScreenNavigator().getCurrentTopLevelFragment();
                    // A top-level fragment implementing AdVisibility can veto the ad even when
                    // there is room for it.
                    if ((currentFragment instanceof AdVisibility) && !((AdVisibility)currentFragment).isAdAllowedByFragment()) {
                        isAdVisible = false;
                    }
                }
            }

            // The container and its dummy are toggled in opposite ways, so exactly one of them
            // takes up the bottom slot.
            mActivity.findViewById(R.id.ad_view_container).setVisibility(isAdVisible ? View.VISIBLE : View.GONE);
            mActivity.findViewById(R.id.ad_view_container_dummy).setVisibility(isAdVisible ? View.GONE : View.VISIBLE);

            Log.v("Updating ad visibility, Ad visible: " + isAdVisible);

            // The bottom fragment's alignment depends on which container is visible, so it is
            // realigned after every change.
            mActivity.updateAdditionalBottomFragmentAlignment();
        }
    };

    /**
     * Removing before posting means several calls in one message pass produce a single run.
     */
    public void updateAdVisibility() {
        mHandler.removeCallbacks(mUpdateAdVisibility);
        mHandler.post(mUpdateAdVisibility);
    }

    public void onActivityCreated() {
        mNeedSetupAdAgent = true;
    }

    /**
     * An unverified user gets the ad view set up when the UI is shown, with no server check. A
     * verified user who is not yet flagged ad-free triggers the check. Visibility is refreshed in
     * every case.
     */
    public void onActivityStarted() {
        if (mActivity.getAppConfig().isAdsEnabled()) {
            if (!mActivity.getUser_2().isVerified()) {
                mNeedSetupAdView = true;
            } else if (!mActivity.getPreferences().isUserAdFree()) {
                startCheckAdFreeTask();
            }

        }
        updateAdVisibility();
    }

    public void onActivityUiShown() {
        if (mNeedSetupAdView) {
            setupAdView();
        }

        // The monitor exists only once setupAdView has created an agent, so keyword updates are
        // registered only when mAdAgent is set.
        if (mPropertyMonitorSong != null) {
            mPropertyMonitorSong.startWithLastValue(
                    mActivity.getPropertyStates().getPropertyStateSong(),
                    new PropertyMonitor.PropertyMonitorValueListener<Song>() {
                        @Override
                        public void onPropertyMonitorValueChanged(Song oldValue, Song newValue) {
                            mAdAgent.setKeywords(String.format(FORMAT_SONG_KEYWORDS, newValue.artist, newValue.album, newValue.title));
                        }
                    }
            );
        }
    }

    /**
     * Stops song keyword updates; onActivityUiShown starts them again.
     */
    public void onActivityPaused() {
        if (mPropertyMonitorSong != null) {
            mPropertyMonitorSong.stop();
        }
    }

    /**
     * Drops the pending visibility run and any ad-free check, and calls the agent's onDestroy; the
     * mAdAgent field itself is kept.
     */
    public void onActivityStopped() {
        mHandler.removeCallbacks(mUpdateAdVisibility);
        stopCheckAdFreeTask();
        if (mAdAgent != null) {
            mAdAgent.onDestroy(mActivity);
        }
    }

    public void onActivityDestroyed() {
        mHandler.removeCallbacks(mUpdateAdVisibility);
    }

    /**
     * Steps run in this order: bail out if finishing, defer if the UI is not shown, create the
     * agent once, configure it, then update visibility synchronously.
     */
    private void setupAdView() {
        if (mActivity.isFinishing()) {
            return;
        }

        if (!mActivity.isUiShown()) {
            mNeedSetupAdView = true;
            return;
        }
        mNeedSetupAdView = false;

        if (mAdAgent == null && mNeedSetupAdAgent) {
            mNeedSetupAdAgent = false;
            mAdAgent = mActivity.getLyricPlayer().createAdAgent();

            if (mAdAgent == null) {
                Log.d("AdvertisementHandler::setupAdView: no ad agent");
            } else {
                mAdAgent.initialize(mActivity.getAnalyticsWrapper(), mActivity);
                mAdAgent.startConversionTrackerWithGoalId(mActivity);
            }
        }

        // the visibility is refreshed even when no ad agent is available
        if (mAdAgent != null) {
            if (mPropertyMonitorSong == null) {
                // Created lazily together with the first agent; onActivityUiShown starts it.
                mPropertyMonitorSong = new PropertyMonitor<Song>(null, null);
            }

            mAdAgent.setupAdView(mActivity, isAdEnabled(), mActivity.getLyricPlayer().getAppState());
        }

        // Any pending post is dropped and the update runs immediately, so the layout reflects the
        // new setup without waiting for the queue.
        mHandler.removeCallbacks(mUpdateAdVisibility);
        mUpdateAdVisibility.run();
    }

}
