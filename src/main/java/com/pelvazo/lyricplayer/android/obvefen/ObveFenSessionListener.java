/*
 * Receives session state callbacks for ObveFenHelper and updates its shared fields. Going online
 * marks the session ready in preferences, retries any pending task, records the achievement count
 * and tells listeners; user updates push the new count through the helper.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import com.obvefen.api.SessionListener;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFen.State;
import com.obvefen.api.User;
import com.pelvazo.common.Log;

final class ObveFenSessionListener implements SessionListener {
    final ObveFenHelper helper;

    ObveFenSessionListener(ObveFenHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onUserUpdated(ObveFen obveFen, User user) {
        Log.debug("ObveFenHelper::onUserUpdated");
        // Updates are ignored once endSession has cleared obveFen.
        if (helper.obveFen != null) {
            helper.notifyAchievementCount(user.getUnclaimedAchievementCount());
        }
    }

    @Override
    public final void onSessionStateChanged(ObveFen obveFen, State state) {
        Log.debug("ObveFenHelper::onSessionStateChanged: " + state);
        switch(state) {
            case STARTED_ONLINE:
                helper.activity.getPreferenceTools().onSessionReady();

                // The pending task is retried before listeners are told. runWhenReady still
                // requires the activity to be resumed, so the task may stay queued.
                if (helper.pendingAction != null) {
                    helper.runWhenReady(helper.pendingAction);
                }
                // Assigned directly rather than through notifyAchievementCount, so the equality
                // check is skipped.
                helper.unclaimedAchievementCount = obveFen.getUser().getUnclaimedAchievementCount();

                for (ObveFenListener listener : helper.listeners) {
                    listener.onSessionReady();
                }
                break;
            case STOPPED:
                for (ObveFenListener listener : helper.listeners) {
                    listener.onStopped();
                }
                break;
        }
    }

    @Override @Deprecated
    public final void onSessionStarted(ObveFen obveFen) {
        Log.debug("ObveFenHelper::onSessionStarted");
    }

    @Override
    public final void onSessionFailed(ObveFen obveFen, int code) {
        Log.error("ObveFenHelper::onSessionFailed");
        // Only failure code 3 shows the failure notice; other codes are just logged.
        if (code == 3) {
            helper.activity.getPreferenceTools().showSessionFailure();
        }
    }
}
