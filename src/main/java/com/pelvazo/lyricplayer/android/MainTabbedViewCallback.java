/*
 * Action callback that shows the activity's overlay and then refreshes its state, so the refresh
 * applies to an overlay that is already showing.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.common.view.ActionListener;
import com.pelvazo.lyricplayer.android.actionbar.PostButtonTip;

final class MainTabbedViewCallback implements ActionListener {
    final MainTabbedActivity activity;

    MainTabbedViewCallback(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        activity.getOverlay().show();
        activity.refreshOverlayState();
        PostButtonTip tip = activity.appState;
    }
}
