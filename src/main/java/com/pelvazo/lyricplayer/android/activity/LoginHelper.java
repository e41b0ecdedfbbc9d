/*
 * Manages sign-in for MainTabbedActivity: it opens the login dialog, remembers an AfterLoginAction
 * to resume once sign-in finishes, and afterwards either completes the flow or prompts again. The
 * pending action lives in mAfterLoginAction, is written by login(), survives recreation through
 * onSaveInstanceState and onCreate, and is taken and cleared by processAfterLoginFragment(). For a
 * verified user that method logs analytics, starts fetchTumblrSettings() and runs the action;
 * otherwise it passes the action to a DialogLoginAnnoyance so it is not lost.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.network.task.AbstractNetworkDataTask;
import com.pelvazo.common.oauth.tumblr.TumblrXAuthConsumer;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.model.TumblrSettings;
import com.pelvazo.common.twapi.task.TumblrSettingsTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;

public class LoginHelper {
    /**
     * Keys are prefixed with the class name so they do not clash with other entries in the
     * activity's shared saved-state bundle.
     */
    private static final String KEY_BASE = LoginHelper.class.getSimpleName();
    private static final String SAVE_KEY_AFTER_LOGIN = KEY_BASE + ".after_login_action";

    MainTabbedActivity mActivity;
    /**
     * Holds the running settings request so a new fetch can cancel the previous one.
     */
    private AbstractNetworkDataTask<TumblrSettings, ?> mSettingsTask;
    /**
     * Pending action to run after a successful login; null when nothing is waiting.
     */
    AfterLoginAction mAfterLoginAction;

    public LoginHelper(MainTabbedActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle instanceState) {
        if (instanceState != null) {
            // Without a saved entry getParcelable yields null, meaning no pending action.
            mAfterLoginAction = instanceState.getParcelable(SAVE_KEY_AFTER_LOGIN);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // A null action is not written, which restores as null in onCreate.
        if (mAfterLoginAction != null) {
            outState.putParcelable(SAVE_KEY_AFTER_LOGIN, mAfterLoginAction);
        }
    }

    public void login(Fragment sendingFragment) {
        // Request code 0 means the dialog is shown without a result being routed back.
        login(sendingFragment, null, 0);
    }


    /**
     * Starts the login; the action is run after a successful login.
     *
     * @param sendingFragment
     * @param action
     */
    public void login(Fragment sendingFragment, AfterLoginAction action) {
        login(sendingFragment, action, 0);
    }

    public void loginForResult(Fragment sendingFragment, int requestCode) {
        // Only a positive requestCode sends the dialog's result to sendingFragment.
        login(sendingFragment, null, requestCode);
    }

    /**
     * Shows the login dialog, for a result when requestCode is positive.
     * @param sendingFragment
     * @param action
     * @param requestCode
     */
    public void login(Fragment sendingFragment, AfterLoginAction action, int requestCode) {
        Log.d("LoginHelper::login " + sendingFragment);
        // Replaces any action still pending from an earlier login, including with null.
        mAfterLoginAction = action;
        LoginDialogFragment f = new LoginDialogFragment();
        PelvaZoAnalytics.TwAnalyticScreen screen = null;
        // The screen stays null when the sending fragment does not provide analytics.
        if (sendingFragment instanceof IAnalyticsProvider) {
            screen = ((IAnalyticsProvider) sendingFragment).getAnalyticsScreen();
        }
        f.setArguments(screen);
        // For example loginForResult(frag, 5) uses showForResult, while login(frag) passes 0 and,
        // like any negative code, falls through to show.
        if (requestCode > 0) {
            mActivity.getScreenNavigator().showForResult(f, sendingFragment, requestCode);
        } else {
            mActivity.getScreenNavigator().show(f);
        }
        mActivity.getAnalyticsWrapper().logKissEvent("Sign in start", null);
    }

    public void fetchTumblrSettings() {
        // Cancelling first keeps a single settings request in flight.
        if (mSettingsTask != null) {
            mSettingsTask.cancel();
        }
        mSettingsTask = new TumblrSettingsTask(new NetworkDataHandler<TumblrSettings>() {
            @Override
            public void onDataReady(TumblrSettings data, String latestEtag) {
                // Stores the returned token and secret on the activity's Tumblr consumer, persists
                // them, then saves the blog name.
                TumblrXAuthConsumer tumblr = mActivity.getTumblrConsumer();
                tumblr.setAccessKeyAndSecret(data.getToken(), data.getSecret());
                tumblr.storeCredentials();
                mActivity.getPreferences().setTumblrBlogName(data.getUsername());
            }

            @Override
            public void onDataNotModified() {}

            @Override
            public void onError(NetworkDataError error, int responseCode) {}

            @Override
            public void onStopLoad() {}
        }, mActivity.getPelvaZoProtocol()).execute();
    }

    /**
     * If something was trying to login and came here, pass it back. Otherwise show
     * the login annoyance dialog.
     */
    public void processAfterLoginFragment() {
        Log.d("LoginHelper::processAfterLoginFragment");

        // The field is cleared before the action runs, so an action that starts another login can
        // set a new pending action without it being wiped afterwards.
        AfterLoginAction action = mAfterLoginAction;
        mAfterLoginAction = null;

        // continue with whatever flow we started with
        if (mActivity.getUser_2().isVerified()) {
            PelvaZoAnalytics analytics = mActivity.getAnalyticsWrapper();
            // user logged-in property
            analytics.logProperty(PelvaZoAnalytics.GA_DIMENSION_LOGGED_IN, "Yes");
            analytics.logKissEvent("Sign in successful", null);
            analytics.logKissAccount(mActivity.getUser_2().getUuid());

            // Only verified users trigger the Tumblr settings fetch.
            fetchTumblrSettings();
            if (action != null) {
                Log.d("LoginHelper::processAfterLoginFragment process " + action);
                action.makeAfterLoginAction(mActivity);
            }
        } else {
            // user not verified, prompt again
            DialogLoginAnnoyance f = new DialogLoginAnnoyance();
            // The unrun action goes to the annoyance dialog, keeping it available if the user
            // signs in from there.
            f.setArguments(action);
            mActivity.getScreenNavigator().show(f);
        }
    }
}
