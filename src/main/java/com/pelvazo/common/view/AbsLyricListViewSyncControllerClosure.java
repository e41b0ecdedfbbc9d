/*
 * Handler that drives a list view's sync countdown and the highlight animation of its current
 * line. Message 0 counts down one second per step and then starts sync. Message 1 animates the row
 * of the controller's current line if that row is on screen.
 */
package com.pelvazo.common.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AbsLyricListViewSyncControllerClosure extends Handler {
    final AbsLyricListView.SyncController controller;

    AbsLyricListViewSyncControllerClosure(AbsLyricListView.SyncController syncController) {
        controller = syncController;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 0:
                int secondsRemained = message.arg1;
                if (secondsRemained > 0) {
                    controller.mLyricListView.mSyncListener.onSyncCountdown(secondsRemained);
                    controller.mHandler.sendMessageDelayed(
                            controller.mHandler.obtainMessage(0, secondsRemained - 1, 0),
                            1000L);
                    return;
                }
                controller.setState(AbsLyricListView.SyncController.STATE_ACTIVE);
                controller.mLyricListView.setCurrentLineByPosition(0, true, false);
                controller.mLyricListView.mSyncListener.onSyncStarted();
                return;
            case 1:
                // While a layout is pending the visible positions are stale, so the work is handed
                // back to the controller's startAnimation instead of animating now.
                if (controller.mLyricListView.getListView().isLayoutRequested()) {
                    controller.startAnimation();
                    return;
                }
                int position = controller.mCurrenPosition + controller.mLyricListView.getHeaderViewsCount();
                int topPosition = controller.mLyricListView.getListView().getFirstVisiblePosition();
                int bottomPosition = controller.mLyricListView.getListView().getLastVisiblePosition();
                if (position >= topPosition && position <= bottomPosition) {
                    View view = controller.mLyricListView.getListView().getChildAt(position - topPosition);
                    if (view != null) {
                        view.startAnimation(controller.mLyricListView.mSyncAnimation);
                        return;
                    }
                }
                return;
        }
    }
}
