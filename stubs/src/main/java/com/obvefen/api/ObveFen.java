// Stand-in for the ObveFen rewards SDK's entry point (com.obvefen.api, a renamed vendor SDK that no
// registry serves). Plain: there is no rewards server here; a started session goes online (told on the
// main thread once startSession has returned, as the SDK's connection would), each logged action is
// recorded, no achievement is ever new, and a presented activity shows nothing: it is presented and
// dismissed at once. Listeners hear of each state change.
package com.obvefen.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvefen.core.Session;
import com.obvefen.core.UserImpl;

import java.util.ArrayList;
import java.util.List;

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
    private final List<String> mLoggedActions = new ArrayList<String>();

    public static synchronized ObveFen getInstance() {
        if (sInstance == null) sInstance = new ObveFen();
        return sInstance;
    }

    public void startSession(Context context, String appKey) {
        mAppKey = appKey;
        Session.getSession().start(this);
        setState(State.STARTED_OFFLINE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unless the session was stopped meanwhile.
                if (mState == State.STARTED_OFFLINE) setState(State.STARTED_ONLINE);
            }
        });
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
        if (mActivityListener != null) {
            mActivityListener.onPresented(this);
            mActivityListener.onDismissed(this);
        }
    }

    public void dismissActivity() { }
    public void logAction(String action) { mLoggedActions.add(action); }
    /** The actions logged in this process, oldest first. */
    public List<String> getLoggedActions() { return mLoggedActions; }
    public void setAutopresentMode(boolean autopresent) { mAutopresent = autopresent; }
    public void setSessionListener(SessionListener listener) { mSessionListener = listener; }
    public void setActivityListener(ActivityListener listener) { mActivityListener = listener; }
    public void onActivityStart(Activity activity) { }
    public void onActivityResume(Activity activity) { }
    public void onActivityPause(Activity activity) { }
    public void onActivityStop(Activity activity) { }
}
