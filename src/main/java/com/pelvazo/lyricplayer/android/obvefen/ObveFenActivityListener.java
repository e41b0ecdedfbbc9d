/*
 * Receives ObveFen activity callbacks for ObveFenHelper. It decides whether the SDK may present
 * screens on its own, and it copies the unclaimed achievement count into preferences after the
 * portal is viewed or dismissed; the other callbacks only log.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import com.obvefen.api.ActivityListener;
import com.obvefen.api.ObveFen;
import com.pelvazo.common.Log;

import java.util.Map;

final class ObveFenActivityListener implements ActivityListener {
    final ObveFenHelper helper;

    ObveFenActivityListener(ObveFenHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean shouldAutopresentActivity(ObveFen session) {
        Log.debug("ObveFenHelper::shouldAutopresentActivity: " + helper.autopresentEnabled);
        // Both the helper flag set by onFragmentShown and the stored preference must allow it; if
        // either is false, autopresent is blocked.
        return helper.autopresentEnabled && helper.activity.getPreferenceTools().isAutopresentAllowed();
    }

    @Override
    public final void onUnavailable(ObveFen obveFen) {
        Log.debug("ObveFenHelper::onUnavailable");
    }

    @Override
    public final void onPresented(ObveFen obveFen) {
        Log.debug("ObveFenHelper::onPresented");
    }

    @Override
    public final void onDismissed(ObveFen obveFen) {
        Log.debug("ObveFenHelper::onDismissed");
    }

    @Override
    public final void onUserAction(ObveFen obveFen, UserAction userAction, Map<String, String> params) {
        Log.debug("ObveFenHelper::onUserAction: " + userAction);
        // Only the two portal events refresh the count; any other user action is just logged.
        if (UserAction.PORTAL_VIEWED.equals(userAction) || UserAction.PORTAL_DISMISSED.equals(userAction)) {
            final int newValue = obveFen.getUser().getUnclaimedAchievementCount();
            // Writes to preferences, not to the helper's unclaimedAchievementCount, which
            // ObveFenSessionListener maintains.
            helper.activity.getPreferenceTools().setUnclaimedAchievementCount(newValue);
        }
    }
}
