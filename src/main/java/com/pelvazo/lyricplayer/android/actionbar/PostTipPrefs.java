/*
 * Decides when the post tip may show, using two stored flags and the session counter
 * "sessions_cnt_for_post_button". Until the user dismisses it, the tip always qualifies. After
 * dismissal it qualifies once more, when the counter equals 21 exactly. That second showing lasts
 * only while the top fragment stays the one recorded at that moment. resetTip, called on login,
 * returns everything to the never-dismissed state.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;

public final class PostTipPrefs {

    private PreferenceTools prefs;
    private Context context;

    // helper for showing / hiding tip about posting tunes

    // keeps key of the page where the tip was shown again;
    // the tip keeps showing only while we are on that page
    private static String tipPageKey = null;
    /**
     * Static, so the second-showing state is shared by all instances but kept only in memory.
     * After a process restart, shownAfterDisable is true while this is false, so shouldShowTip
     * returns false until resetTip.
     */
    private static boolean tipShownAgain = false;

    public PostTipPrefs(Context appContext, PreferenceTools prefsTools) {
        context = appContext;
        prefs = prefsTools;
    }

    public void resetTip() {
        Log.info(">>> Post helper: resetTip");
        // clear disabled, session tracking and shown
        prefs.setPostTipDisabled(false);
        // The counter is cleared together with both flags, so the 21-session wait starts again
        // after any later dismissal.
        UserSession.resetOptionCnt(context, "sessions_cnt_for_post_button");
        prefs.setPostTipShowAfterDisabled(false);
    }

    // handle logic when to hide and show
    // return true only if it evaluates according to logic
    // check, that correct fragment is in focus and then
    // checks if we should show during this session
    // also keeps the key of the fragment we are viewing
    public boolean shouldShowTip(ScreenNavigator screenNavigator) {
        // if not disabled then show
        if (prefs.isPostTipDisabled()) {
            // tip was shown before, check if the session number is right for
            // showing again
            if (!prefs.isPostTipShowAfterDisabled()) {
                // Exact equality: a counter already past 21 never matches, and the tip stays
                // hidden until the counter is reset.
                if (21 == UserSession.getOptionCnt(context, "sessions_cnt_for_post_button")) {
                    Log.info(">>> Post helper: time to show again");
                    // we want to show the tip again
                    // start the check if we are on the correct page
                    tipPageKey = screenNavigator.getTopFragmentClassName();
                    tipShownAgain = true;
                    // Persisted, so this branch runs at most once per dismissal; later calls take
                    // the tipShownAgain path.
                    prefs.setPostTipShowAfterDisabled(true);
                } else {
                    return false;
                }
            } else {
                if (tipShownAgain) {
                    // comes here from handler to show tip
                    // check if it is the correct page
                    if (tipPageKey == null
                            || !tipPageKey.equals(screenNavigator.getTopFragmentClassName())) {
                        // not the correct page
                        tipShownAgain = false;
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        // Reached when the tip was never dismissed, or during the second showing while the
        // recorded page is still on top.
        return true;
    }

    // handle setting post specific preferences
    // also if needed resets the session counter
    public void onTipDisabled() {
        Log.info(">>> Post helper: tipDisabled");
        tipShownAgain = false;
        // check if we need to disable
        if (!prefs.isPostTipDisabled()) {
            Log.info(">>> Post helper: tipDisabled - disabling tip");
            prefs.setPostTipDisabled(true);
        }

        // check if we need to reset
        if (!prefs.isPostTipShowAfterDisabled()) {
            Log.info(">>> Post helper: tipDisabled - not disabled second time, resetting sessions");
            UserSession.resetOptionCnt(context, "sessions_cnt_for_post_button");
        }
    }
}
