/*
 * Applies a like or unlike to a songbox item on the client right away, then sends the change to
 * the server one request at a time. schedule updates the item's liked flag, like list and reported
 * count, saves the item to the data cache, logs analytics and the ObveFen action, and queues a
 * Request. processPending starts a Task for the head of the queue. The Task's onPostExecute calls
 * onCompleted, which clears mTask and starts the next request. mTask is set while a server call
 * runs, and stop cancels it and empties the queue.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.CommentPlayHistoryRequest;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;

import java.util.Iterator;
import java.util.LinkedList;

public class LikeHelper {

    /**
     * One queued server call: the item's history ID and whether it should end up liked; mLike can
     * be overwritten while the request still waits in the queue.
     */
    private static class Request {
        
        public String mId;
        public boolean mLike;
        
        public Request(String id, boolean like) {
            mId = id;
            mLike = like;
        }
        
        public String toString() {
            return "id["+mId+"] l="+mLike;
        }
    };

    private MainTabbedActivity mActivity;
    /**
     * The task whose server call is running, or null when idle; processPending only starts a new
     * task while this is null.
     */
    private Task mTask;
    /**
     * Requests not yet sent, oldest first; processPending polls a request off before sending it,
     * so the one in flight is not in this queue.
     */
    private LinkedList<Request> mPending;

    public LikeHelper(MainTabbedActivity activity) {
        mActivity = activity;
        mPending = new LinkedList<Request>();
    }

    /**
     * Returns true when the item had a history ID and the change was applied and queued; a null
     * item or an empty ID changes nothing and returns false.
     */
    public boolean schedule(SongboxListItemInfo item, boolean like, IAnalyticsProvider sender) {
        boolean out = false;
        
        if (null == item) {
            Log.d("LikeHelper::schedule: no item");
        } else {
            final String id = item.getHistoryId();
            if (TextUtils.isEmpty(id)) {
                Log.d("LikeHelper::schedule: no history ID");
                SongboxListItemInfo.dump(item, "  ", "LikeHelper::schedule::item");
            } else {

                Log.d("LikeHelper::schedule: id["+id+"] like=" + like);
                
                // The signed-in user supplies the screen name and uuid that are added to, or
                // removed from, the item's like list.
                final User user = mActivity.getUser_2();

                /* 1. update item
                 */
                item.setLiked(like);
                
                // The count moves by one from the reported value, e.g. 4 becomes 5 on a like and 3
                // on an unlike.
                int likeCount = item.getReportedLikeCount();
                if (like) {
                    item.addLike(new Like(user.getScreenName(), user.getUuid()));
                    item.setReportedLikeCount(++likeCount);
                } else {
                    item.removeLikeByUuid(user.getUuid());
                    item.setReportedLikeCount(--likeCount);
                }

                /* 2. disk cache
                 */
                mActivity.getDataCache().updateSongBoxItem(item);

                /* 3. analytics
                 */
                PelvaZoAnalytics analytics = mActivity.getAnalyticsWrapper();
                if (null != analytics) {

                    // Without a sender there is no screen, so only the social event below gets
                    // logged.
                    PelvaZoAnalytics.TwAnalyticScreen screen = (null != sender) ? sender.getAnalyticsScreen() : null;
                    
                    String action;
                    if (like) {
                        action = item.isSingleListItem() ? "single_like_twobble"
                                : "group_like_twobble";
                    } else {
                        action = item.isSingleListItem() ? "single_unlike_twobble"
                                : "group_unlike_twobble";
                    }
                    
                    if (null != screen)
                        analytics.logEvent(screen.toString(), action, null, 0L);
                    
                    analytics.logSocial(PelvaZoAnalytics.Network.PELVAZO.toString(), action, id);
                }

                /* 4. ObveFen triggered action
                 */
                mActivity.logObveFenAction(ObveFenAction.COMMUNITY_SONG_LIKE);

                /* 5. PelvaZo API update
                 */

                // see if there is a match
                boolean found = false;
                // A request for the same ID that is still waiting is reused and only its flag
                // changes, so a quick like then unlike sends one call with the last state; the
                // loop stops at the first match.
                for (Iterator<Request> itr = mPending.iterator(); !found && itr.hasNext();) {
                    final Request cur = itr.next();
                    if (TextUtils.equals(cur.mId, id)) {
                        cur.mLike = like;
                        found = true;
                    }
                }
                if (found) {
                    Log.d("LikeHelper::schedule: found in queue - id["+id+"] like=" + like);
                } else {
                    // record our request and start server call
                    mPending.offer(new Request(id, like));
                    // When a call is already in flight the new request waits, and onCompleted
                    // starts it later.
                    if (null == mTask) processPending();
                }
                
                out = true;
            }

        }

        return out;
    }

    /**
     * This should be called whenever our owner goes away. The running task is
     * cancelled and anything pending but not started is forgotten.
     * 
     */
    public void stop() {
        Log.d("LikeHelper::stop: cur=" + (null != mTask) + " pending.sz=" + mPending.size());

        // Cancelling and detaching means onPostExecute will not call onCompleted, so nothing from
        // the queue starts again after stop.
        if (null != mTask) {
            mTask.cancel();
            mTask.disconnectFromOwner();
            mTask = null;
        }

        mPending.clear();
    }

    
    /**
     * Pick the top-most thing off the queue and fire off a task for it.
     * 
     */

    private void processPending() {

        if (null == mTask) {
            // poll removes the head, so each queued request is sent at most once; null means the
            // queue is empty.
            Request r = mPending.poll();
            if (null == r) {
                Log.d("LikeHelper::processPending: idle");
            } else {
                Log.d("LikeHelper::processPending: r: " + r);
                mTask = new Task(this, mActivity.getPelvaZoProtocol(), r);
                mTask.execute();
            }
        }
    }

    /**
     * This should be called when a task has finished.
     * 
     * @param r the request the task handled
     * @param succ whether the server call succeeded
     */

    private void onCompleted(Request r, boolean succ) {
        Log.d("LikeHelper::onCompleted: r: " + r + " succ=" + succ);

        // Cleared before processPending runs so that it sees the helper as idle and starts the
        // next request.
        mTask = null;
        
        // record the like/unlike metric
        if (succ) {
            final PelvaZoAnalytics analytics = mActivity.getAnalyticsWrapper();
            // The like metric goes up by 1 for a like and down by 1 for an unlike, and only for
            // calls that succeeded.
            if (null != analytics) analytics.logMetric(PelvaZoAnalytics.GA_METRIC_LIKE, r.mLike ? 1 : -1);
        }

        // process more if we have it
        processPending();
    }


    /**
     * Server call for one Request; the ID and flag are read once, in the constructor, when the
     * request has already left the queue.
     */
    private static class Task extends CommentPlayHistoryTask {

        private LikeHelper mOwner;
        private Request mRequest;
        
        public Task (LikeHelper owner, PelvaZoProtocol protocol, Request r) {
            super(protocol, new CommentPlayHistoryRequest(protocol, r.mId, true, r.mLike, null));

            mOwner = owner;
            mRequest = r;
            
        }

        @Override
        protected void onPostExecute(Integer val) {
            if (!isCancelled() && null != mOwner) {
                // A result of 0 counts as success; any other value reaches onCompleted as a
                // failure.
                mOwner.onCompleted(mRequest, val == 0);
            }
        }
        
        /**
         * Called by stop so that a late onPostExecute has no owner to report to.
         */
        public void disconnectFromOwner() {
            mOwner = null;
        }
    }

}
