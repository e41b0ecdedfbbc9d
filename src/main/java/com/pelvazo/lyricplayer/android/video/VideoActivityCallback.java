/*
 * AsyncTaskBase callback for MainVideoActivity. Success calls activity.onTaskFinished; failure
 * does nothing, so the activity gets no call for a failed task.
 */
package com.pelvazo.lyricplayer.android.video;

import com.pelvazo.common.task.AsyncTaskBase;

final class VideoActivityCallback extends AsyncTaskBase {
    final MainVideoActivity activity;

    VideoActivityCallback(final MainVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onSuccess() {
        activity.onTaskFinished();
    }
}
