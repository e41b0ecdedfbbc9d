/*
 * Holds the state behind the tip that points at the post action item: the owning activity, a
 * PostTipPrefs built from the activity's application context and preference tools, and an
 * ObservedValue for the login name that is restored from and saved under "key_state_login".
 * PostTipHandler reads these fields when it handles message 2. PostLoginListener reads tipHelper
 * when the bound login name changes. PostTipClickListener calls removePostButtonTip when the tip
 * is tapped. Call registerLoginListener after construction, and call reset to drop both any queued
 * tip and the login binding.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.ObservedValue;

public final class PostButtonTip {

    /**
     * Package-private so PostTipHandler and PostLoginListener can read the activity and the prefs
     * helper directly.
     */
    MainTabbedActivity activity;
    PostTipPrefs tipHelper;

    /** Used to show tips about where to find the lyrics posting button */
    private final Handler tipHandler = new PostTipHandler(this);

    private ObservedValue<String> loginState;

    public PostButtonTip(MainTabbedActivity mainActivity, Bundle saved) {
        activity = mainActivity;
        // The key must match the one in saveState, so a recreated activity gets back the value
        // saved before.
        loginState = new ObservedValue<String>(saved, "key_state_login");
        tipHelper = new PostTipPrefs(mainActivity.getApplicationContext(),
                mainActivity.getPreferenceTools());
    }

    public PostTipPrefs getTipHelper() {
        return tipHelper;
    }

    public void registerLoginListener() {
        // listen for login status
        loginState.bind(activity.getPlaybackHelper().getLoginName(), new PostLoginListener(this));
    }

    public void reset() {
        cancelPendingTip();
        loginState.unbind();
    }

    public void saveState(Bundle outState) {
        loginState.saveState(outState, "key_state_login");
    }

    void cancelPendingTip() {
        // Message 2 is the one PostTipHandler treats as "show the tip"; removing it drops any show
        // request that is queued but not yet handled.
        tipHandler.removeMessages(2);
    }

    public void removePostButtonTip() {
        Log.info("removePostButtonTip!");
        tipHelper.onTipDisabled();
        hideTipView();
    }

    void hideTipView() {
        // Before inflation the stub answers to post_tip_view; after inflation the tip is found
        // under post_tip_view_inflated, so both ids are tried.
        View v = activity.findViewById(R.id.post_tip_view);

        if (v == null) {
            v = activity.findViewById(R.id.post_tip_view_inflated);
        }
        if (v != null && v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }
    }

    View getCreatePostActionView2() {
        // Returns the post menu view only while it is visible; a null result makes the handler
        // hide the tip instead of showing it.
        View v = activity.findViewById(R.id.menu_post);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            Log.info("ActionBarHelperBase getCreatePostActionView() - post item is visible");
            return v;
        }
        return null;
    }

}
