/*
 * Keeps one activity's lifecycle in step with the ObveFen SDK, starts and stops the rewards
 * session, and relays its events to registered listeners. onCreate has to come first: it stores
 * the activity, picks the key and builds the participation monitor, which later callbacks use
 * without a null check. onResume forwards to the SDK, retries any pending action, and starts the
 * monitor, whose value changes start or stop the session. startSession runs only when there is no
 * session yet, the UI is shown and the participation preference is on. Requests such as logging an
 * action or showing an SDK screen pass through runWhenSessionResumedStarted. That method runs the
 * request at once when it can, or else keeps it in a single slot that is retried on resume and
 * when the session comes online.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvefen.api.ActivityListener;
import com.obvefen.api.SessionListener;
import com.obvefen.api.ObveFen;
import com.obvefen.api.User;
import com.obvefen.core.Session;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.onboarding.OnboardingBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bridges the activity lifecycle to the ObveFen SDK and keeps one pending action to run once the
 * session is online and the activity is resumed. It serves both ObveFenHelper (getObveFen) and
 * ObveFenController (getSessionManager), the same contract under two names.
 */
public class SessionMTW implements ObveFenHelper, ObveFenController {

    /**
     * This key is used unless setReleaseVersion(true) is called, and whichever key is chosen is
     * read only when startSession begins a session.
     */
    private static final String OBVEFEN_DEV_KEY = "OBVEFEN_DEV_APP_KEY_PLACEHOLDER";
    private static final String OBVEFEN_KEY = "OBVEFEN_APP_KEY_PLACEHOLDER";

    /**
     * Bundle key under which the participation monitor saves its state and from which onCreate
     * restores it.
     */
    private static final String KEY_STATE_PARTICIPATION = "key_state_participation";

    private MainTabbedActivity mActivity;
    private String mSessionKey = OBVEFEN_DEV_KEY;
    /**
     * Last known count, compared in updateUnclaimedAchievementCount so listeners hear only real
     * changes.
     */
    private int mUnclaimedAchievementCount;
    private boolean mAutoPresent = false;
    private PropertyMonitor<Boolean> mPropertyMonitorParticipation;
    /**
     * Non-null from a successful startSession until stopSession. Most lifecycle forwarding is
     * skipped while it is null.
     */
    private ObveFen mSession;
    /**
     * Single pending slot: a newer deferred action replaces an older one, so only the latest
     * survives until it can run.
     */
    private Runnable mRunAfterStarted;
    /**
     * The contains check in addListener keeps this free of duplicates, so each listener is
     * notified once per event.
     */
    private List<ObveFenListener> mListeners = new ArrayList<ObveFenListener>();

    /**
     * Activity listener that decides whether SDK activities may be auto-presented.
     */
    private ActivityListener mActivityListener = new ActivityListener() {

        @Override
        public boolean shouldAutopresentActivity(ObveFen session) {
            Log.d("ObveFenHelper::shouldAutopresentActivity: " + mAutoPresent);
            // Needs both the flag set through setAutoPresent or onFragmentShown and the
            // successful-connection preference that is recorded on STARTED_ONLINE.
            return mAutoPresent && mActivity.getPreferences().getRewardsConnectionSuccessful();
        }

        @Override
        public void onUnavailable(ObveFen session) {
            Log.d("ObveFenHelper::onUnavailable");
        }

        @Override
        public void onPresented(ObveFen session) {
            Log.d("ObveFenHelper::onPresented");
        }

        @Override
        public void onDismissed(ObveFen session) {
            Log.d("ObveFenHelper::onDismissed");
        }

        @Override
        public void onUserAction(ObveFen session, UserAction action, Map<String, String> params) {
            Log.d("ObveFenHelper::onUserAction: " + action);
            // Stores the unclaimed count the user has just seen. For example, if 4 are unclaimed
            // when the portal is dismissed, the last-clicked count becomes 4.
            if (UserAction.PORTAL_VIEWED.equals(action) ||
                    UserAction.PORTAL_DISMISSED.equals(action)) {
                int rewardCount = session.getUser().getUnclaimedAchievementCount();
                mActivity.getPreferences().setRewardsLastClickedCount(rewardCount);
            }
        }

    };

    /**
     * Listener for updates to the session.
     */
    private SessionListener mSessionListener = new SessionListener() {

        @Override
        public void onUserUpdated(ObveFen session, User user) {
            Log.d("ObveFenHelper::onUserUpdated");
            // After stopSession clears mSession, late user updates are ignored, so they cannot
            // overwrite the zero count that stopSession set.
            if (mSession != null) {
                updateUnclaimedAchievementCount(user.getUnclaimedAchievementCount());
            }
        }

        @Override
        public void onSessionStateChanged(ObveFen session, ObveFen.State state) {
            Log.d("ObveFenHelper::onSessionStateChanged: " + state);
            switch (state) {
                case STOPPED:
                    updateStopped();
                    break;
                case STARTED_ONLINE:
                    // set global pref for first time creating a reward session
                    mActivity.getPreferences().setRewardsConnectionSuccessful(true);
                    // Retries the action deferred before the session was online. It runs only if
                    // the activity is also resumed, and otherwise stays pending.
                    if (mRunAfterStarted != null) {
                        runWhenSessionResumedStarted(mRunAfterStarted);
                    }
                    // This direct assignment bypasses updateUnclaimedAchievementCount, so no
                    // count-change callback fires here; listeners learn of the start through
                    // onStarted.
                    mUnclaimedAchievementCount = session.getUser().getUnclaimedAchievementCount();
                    updateStarted();
                    break;
                default:
                    break;
            }
        }

        @Override
        @Deprecated
        public void onSessionStarted(ObveFen session) {
            Log.d("ObveFenHelper::onSessionStarted");
        }

        @Override
        public void onSessionFailed(ObveFen session, int errorCode) {
            Log.w("ObveFenHelper::onSessionFailed");
            // error code 3: app is ineligible for rewards
            if (errorCode == 3) {
                mActivity.getPreferences().setRewardsIneligible(true);
            }
        }

    };

    /**
     * {@inheritDoc}
     * 
     * @param isReleaseVersion true to use the release key, false to use the development key
     */
    @Override
    public void setReleaseVersion(boolean isReleaseVersion) {
        // Only the next startSession reads the key. A session already running keeps the key it
        // started with, which the log below records.
        mSessionKey = isReleaseVersion ? OBVEFEN_KEY : OBVEFEN_DEV_KEY;
        if (mSession != null) {
            Log.d("ObveFenHelper::setReleaseVersion: session is already started!");
        }
    }

    @Override
    public void logAction(final ObveFenAction action) {
        Log.d("ObveFenHelper::logAction (enum): " + action);
        // The runnable dereferences mSession, which is sound only because
        // runWhenSessionResumedStarted runs it when mSession is non-null and online. It may run
        // now, or later from onResume or the STARTED_ONLINE callback.
        runWhenSessionResumedStarted(new Runnable() {
            @Override
            public void run() {
                mSession.logAction(action.toString());
            }
        });
    }

    @Override
    public void logAction(final String action) {
        Log.d("ObveFenHelper::logAction (string): " + action);
        runWhenSessionResumedStarted(new Runnable() {
            @Override
            public void run() {
                mSession.logAction(action);
            }
        });
    }

    @Override
    public void showAchievementActivity() {
        Log.d("ObveFenHelper::showAchievementActivity");
        runWhenSessionResumedStarted(new Runnable() {
            @Override
            public void run() {
                mSession.presentActivity(ObveFen.ActivityType.ACHIEVEMENT);
            }
        });
    }

    @Override
    public void showIntroductionActivity() {
        Log.d("ObveFenHelper::showIntroductionActivity");
        runWhenSessionResumedStarted(new Runnable() {
            @Override
            public void run() {
                mSession.presentActivity(ObveFen.ActivityType.INTRODUCTION);
            }
        });
    }

    @Override
    public void showPortalActivity() {
        Log.d("ObveFenHelper::showPortalActivity");
        runWhenSessionResumedStarted(new Runnable() {
            @Override
            public void run() {
                mSession.presentActivity(ObveFen.ActivityType.PORTAL);
            }
        });
    }

    @Override
    public void setAutoPresent(boolean autoPresent) {
        mAutoPresent = autoPresent;
    }

    /**
     * Stop the session
     */
    @Override
    public void stopSession() {
        // Clearing mSession first stops lifecycle forwarding and makes onUserUpdated ignore later
        // updates. The stop itself goes through the core Session singleton.
        mSession = null;
        Session.getSession().stopSession();
        // With a previous count of 2, listeners receive (2, 0); with a previous count of 0,
        // nothing is sent.
        updateUnclaimedAchievementCount(0);
        mAutoPresent = false;
    }

    @Override
    public void onCreate(MainTabbedActivity activity, Bundle savedInstanceState,
            boolean isReleaseVersion) {
        setReleaseVersion(isReleaseVersion);
        mActivity = activity;
        // Must exist before onResume, onPause or onSaveInstanceState, which use it directly.
        mPropertyMonitorParticipation = new PropertyMonitor<Boolean>(savedInstanceState,
                KEY_STATE_PARTICIPATION);
    }

    @Override
    public void setup(MainTabbedActivity activity, Bundle savedState) {
        // Always uses the development key, since it passes false as the release flag.
        onCreate(activity, savedState, false);
    }

    @Override
    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    @Override
    public void logCustomAction(String action) {
        logAction(action);
    }

    @Override
    public void onStart() {
        Log.d("ObveFenHelper::onStart");
        if (mSession != null) {
            mSession.onActivityStart(mActivity);
        }
    }

    @Override
    public void onResume() {
        Log.d("ObveFenHelper::onResume");
        if (mSession != null) {
            mSession.onActivityResume(mActivity);
        }
        // Retries a pending action now that the activity is resumed; it still waits if the session
        // is not yet online.
        if (mRunAfterStarted != null) {
            runWhenSessionResumedStarted(mRunAfterStarted);
        }
        // A true participation value tries startSession, which still applies its own checks. A
        // false value stops the session only if one is running.
        mPropertyMonitorParticipation.start(
                mActivity.getPropertyStates().getPropertyStateRewardsParticipation(),
                new PropertyMonitor.PropertyMonitorValueListener<Boolean>() {
                    @Override
                    public void onPropertyMonitorValueChanged(Boolean oldValue, Boolean newValue) {
                        if (newValue) {
                            startSession();
                        } else if (mSession != null) {
                            stopSession();
                        }
                    }
                });
    }

    @Override
    public void onUiShown() {
        Log.d("ObveFenHelper::onUiShown");
        // startSession refuses while isUiShown is false, so this call and a participation change
        // are the two points where a session can begin.
        startSession();
    }

    @Override
    public void onPause() {
        Log.d("ObveFenHelper::onPause");
        if (mSession != null) {
            mSession.onActivityPause(mActivity);
        }
        // Pairs with the start in onResume, so participation changes are not acted on while the
        // activity is paused.
        mPropertyMonitorParticipation.stop();
    }

    @Override
    public void onStop() {
        Log.d("ObveFenHelper::onStop");
        if (mSession != null) {
            mSession.onActivityStop(mActivity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        mPropertyMonitorParticipation.saveState(state, KEY_STATE_PARTICIPATION);
    }

    @Override
    public int getUnclaimedAchievementCount() {
        return mUnclaimedAchievementCount;
    }

    @Override
    public void addListener(ObveFenListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeListener(ObveFenListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
        // Turns auto-present off while an onboarding fragment is shown and back on for any other
        // fragment.
        setAutoPresent(!(fragment instanceof OnboardingBaseActivity));
    }

    private void startSession() {
        Log.d("ObveFenHelper::startSession");
        // The guards are checked in order (already running, UI not shown, participation off), and
        // the first one that matches ends the call without starting a session.
        if (mSession != null) {
            Log.d("ObveFenHelper::startSession: has session");
        } else if (!mActivity.isUiShown()) {
            Log.d("ObveFenHelper::startSession: ui not shown yet");
        } else if (!mActivity.getPreferences().getRewardsParticipation()) {
            Log.d("ObveFenHelper::startSession: no rewards");
        } else {
            /*
             * Obtain the ObveFen instance.
             */
            ObveFen session = ObveFen.getInstance();

            /*
             * Disable autopresent and set activity and session listeners.
             */
            session.setAutopresentMode(false);
            session.setActivityListener(mActivityListener);
            session.setSessionListener(mSessionListener);
            session.startSession(mActivity.getApplicationContext(), mSessionKey);

            // The activity's own onStart and onResume ran while mSession was still null, so those
            // two calls are replayed here to bring the SDK up to date.
            mSession = session;
            mSession.onActivityStart(mActivity);
            mSession.onActivityResume(mActivity);
        }
    }


    private void updateStarted() {
        for (ObveFenListener listener : mListeners) {
            listener.onStarted();
        }
    }

    private void updateStopped() {
        for (ObveFenListener listener : mListeners) {
            listener.onStopped();
        }
    }

    private void updateUnclaimedAchievementCount(int newValue) {
        // The old value is sent before it is overwritten. For example, going from 3 to 5 notifies
        // (3, 5) and then stores 5.
        if (mUnclaimedAchievementCount != newValue) {
            for (ObveFenListener listener : mListeners) {
                listener.onUnclaimedAchievementCountChanged(mUnclaimedAchievementCount, newValue);
            }
            mUnclaimedAchievementCount = newValue;
        }
    }

    private void runWhenSessionResumedStarted(Runnable runnable) {
        // Runs now only if all three conditions hold: a session exists, it is STARTED_ONLINE, and
        // the activity is resumed. Otherwise the runnable replaces whatever was pending.
        if (mSession != null && ObveFen.State.STARTED_ONLINE.equals(mSession.getSessionState())
                && mActivity.isActivityResumed()) {
            runnable.run();
            // When the runnable came from mRunAfterStarted, clearing the slot after running stops
            // onResume or the STARTED_ONLINE callback from running it a second time.
            mRunAfterStarted = null;
        } else {
            mRunAfterStarted = runnable;
        }
    }


}
