/*
 * Passes the result of a screen name lookup to ChangeScreenNameActivity.onHandleChecked for the
 * runnable's activity. The FlagHolder flag is passed on as is, and a not-modified answer or an
 * error is reported as false. onComplete clears pendingTask, so the next check has nothing to
 * cancel.
 */
package com.pelvazo.lyricplayer.android.preferences;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.FlagHolder;

final class ScreenNameCheckCallback implements NetworkDataCallback {
    final ScreenNameCheckRunnable checkTask;

    ScreenNameCheckCallback(ScreenNameCheckRunnable screenNameCheckRunnable) {
        this.checkTask = screenNameCheckRunnable;
    }

    @Override
    public final void onDataReady(Object data, String version) {
        FlagHolder flag = (FlagHolder) data;
        ChangeScreenNameActivity.onHandleChecked(this.checkTask.activity, flag.isFlagged());
    }

    @Override
    public final void onNotModified() {
        ChangeScreenNameActivity.onHandleChecked(this.checkTask.activity, false);
    }

    @Override
    public final void onError(NetworkDataError error, int errorCode) {
        ChangeScreenNameActivity.onHandleChecked(this.checkTask.activity, false);
    }

    @Override
    public final void onComplete() {
        this.checkTask.activity.pendingTask = null;
    }
}
