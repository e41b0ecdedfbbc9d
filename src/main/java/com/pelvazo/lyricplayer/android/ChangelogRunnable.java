/*
 * Shows the changelog dialog through the activity's screen navigator.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.ChangelogDialog;
import com.pelvazo.lyricplayer.android.viewpager.ServiceDialogState;

final class ChangelogRunnable implements Runnable {
    final MainTabbedActivity activity;

    ChangelogRunnable(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.debug("MainTabbedActivity::onUiShown::showchangelog::run: ");
        // Marks the service dialog as shown before asking the navigator to display it, so the
        // shared state already reads SHOWN when the dialog is requested.
        activity.serviceDialogState = ServiceDialogState.SHOWN;
        ChangelogDialog dialog = new ChangelogDialog();
        dialog.setArguments();
        activity.getScreenNavigator().show(dialog);
    }
}
