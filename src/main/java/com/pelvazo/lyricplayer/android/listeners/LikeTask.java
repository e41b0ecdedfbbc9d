/*
 * Sends one LikeRequest as a CommentRequest and, when done, hands control back to its LikeHelper
 * so the next queued request can start. A result of 0 counts as success and also records a +1 or
 * -1 custom metric.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.common.twapi.CommentRequest;
import com.pelvazo.common.twapi.parser.ApiRequestTask;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

final class LikeTask extends ApiRequestTask {
    private LikeHelper helper;
    private LikeRequest request;
    
    public LikeTask(final LikeHelper helper, final ApiClient user,
            final LikeRequest request) {
        super(user, new CommentRequest(user, request.id,
                true, request.like, null));
        this.helper = helper;
        this.request = request;
    }
    
    /** release the holding of the object */
    public final void release() {
        // After release, completion does nothing, because onPostExecute checks helper for null.
        helper = null;
    }

    @Override
    protected final void onPostExecute(Object arg0) {
        Integer result = (Integer) arg0;
        // Cancelled or released tasks leave the helper alone; stop has already cleared helper.task
        // in that case.
        if (!this.isCancelled() && this.helper != null) {
            boolean success = (result.intValue() == 0);
            
            Log.debug("LikeHelper::onCompleted: r: " + this.request + " succ=" + success);

            // Cleared before processPending, whose guard would otherwise see a running task and
            // stay idle.
            this.helper.mTask = null;
            if (success) {
                final PelvaZoAnalytics anal = this.helper.mActivity.getAnalytics();
                if (anal != null) {
                    anal.setCustomMetric(5,
                            this.request.like ? 1 : -1);
                }
            }
            this.helper.processPending();
        }
    }
}
