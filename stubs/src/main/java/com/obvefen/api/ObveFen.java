// Stand-in for the ObveFen rewards SDK's entry point (com.obvefen.api, a renamed vendor SDK that no
// registry serves). Plain: there is no rewards server here, so a started session runs offline, no
// achievement is ever new and no activity is ever presented; listeners hear of each state change.
package com.obvefen.api;

import android.app.Activity;
import android.content.Context;

import com.obvefen.core.Session;
import com.obvefen.core.UserImpl;

public class ObveFen {

    public enum State { STOPPED, STARTED_ONLINE, STARTED_OFFLINE }

    public enum ActivityType { ACHIEVEMENT, INTRODUCTION, PORTAL }

    private static ObveFen sInstance;

    private State mState = State.STOPPED;
    private final UserImpl mUser = new UserImpl();
    private SessionListener mSessionListener;
    private ActivityListener mActivityListener;
    private boolean mAutopresent;
    private String mAppKey;

    public static synchronized ObveFen getInstance() {
        if (sInstance == null) sInstance = new ObveFen();
        return sInstance;
    }

    public void startSession(Context context, String appKey) {
        mAppKey = appKey;
        Session.getSession().start(this);
        setState(State.STARTED_OFFLINE);
    }

    /** Called by core.Session when the session is stopped. */
    public void onStopped() {
        setState(State.STOPPED);
    }

    private void setState(State state) {
        mState = state;
        if (mSessionListener != null) mSessionListener.onSessionStateChanged(this, state);
    }

    public State getSessionState() { return mState; }
    public User getUser() { return mUser; }
    public boolean isNewAchievementAvailable() { return false; }
    public ActivityType getCurrentActivityType() { return null; }

    public void presentActivity(ActivityType type) {
        if (mActivityListener != null) mActivityListener.onUnavailable(this);
    }

    public void dismissActivity() { }
    public void logAction(String action) { }
    public void setAutopresentMode(boolean autopresent) { mAutopresent = autopresent; }
    public void setSessionListener(SessionListener listener) { mSessionListener = listener; }
    public void setActivityListener(ActivityListener listener) { mActivityListener = listener; }
    public void onActivityStart(Activity activity) { }
    public void onActivityResume(Activity activity) { }
    public void onActivityPause(Activity activity) { }
    public void onActivityStop(Activity activity) { }
}
