/*
 * Upload callback that stores the returned identifier in the fragment's uploadedImageId on
 * success, even when the fragment is detached. Only while attached does it continue: success runs
 * the supplied onDone action. Failure hides progress and queues a RetryTaskRunnable on the
 * fragment's handler.
 */
package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.common.twapi.task.UploadCallback;
import com.pelvazo.common.twapi.task.UploadResult;

final class TaskResultCallback implements UploadCallback {
    private final Runnable onDone;
    final PostFragment fragment;

    TaskResultCallback(PostFragment outerInst, Runnable onDone) {
        this.fragment = outerInst;
        this.onDone = onDone;
    }

    @Override
    public final void onUploadResult(UploadResult result) {
        if (result.getSuccess()) {
            fragment.uploadedImageId = result.getIdentifier();
        }

        if (!fragment.isDetached()) {
            if (result.getSuccess()) {
                onDone.run();
            } else {
                fragment.showProgress(false);
            
                Runnable on = new RetryTaskRunnable(this);
                fragment.runOnHandler(on);
            }	                    	
        }
    }	
}
