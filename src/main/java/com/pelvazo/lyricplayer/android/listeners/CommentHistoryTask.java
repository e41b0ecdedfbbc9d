/*
 * Runs a CommentRequest for one play history entry and reports the outcome to the history
 * activity. On completion it records a +1 or -1 custom metric and logs success, unless the
 * activity has been destroyed. On an OAuth token failure it starts the login flow instead.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.common.twapi.CommentRequest;
import com.pelvazo.common.twapi.parser.ApiRequestTask;

final class CommentHistoryTask extends ApiRequestTask {
    final HistoryActivityAbs activity;
    private final boolean like;
    private final String historyId;

    CommentHistoryTask(final HistoryActivityAbs activity,
            final ApiClient user, final CommentRequest entry, final boolean like,
            final String historyId) {
        super(user, entry);
        this.activity = activity;
        this.like = like;
        this.historyId = historyId;
    }

    @Override
    public final void onPostExecute(Object arg0) {
        Integer result = (Integer) arg0;
        // Skips all work once the activity is destroyed, so nothing touches its analytics after
        // teardown.
        if (!activity.destroyed) {
            // Result 0 counts as success; any other value is logged as an error code. The Integer
            // is unboxed here, so the result must not be null.
            if (result == 0) {
                activity.getAnalytics().setCustomMetric(
                        5,
                        this.like ? 1 : -1
                        );
                Log.debug("SongboxActivityAbs - Successfully Commented play history ID " + this.historyId);

            } else {
                Log.debug("SongboxActivtiyAbs - Could not comment play history ID " + this.historyId + " error code " + result);
            }
        }
    }

    @Override
    protected final void onFailure(Throwable throwable) {
        // Failures of any other kind are ignored.
        if (throwable instanceof OAuthTokenInvalidException) {
            Log.verbose("Could not get good oauth creds");
            // start the OAuth process
            HistoryActivityAbs.access$2400(this.activity).getLoginManager()
                    .startLogin(this.activity);
        }
    }
}
