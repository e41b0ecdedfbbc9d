/*
 * Queues song reshares and sends them one at a time with ReshareSongTask. schedule checks the
 * item, skips items the current user has already reshared and updates the item's share list and
 * count in the data cache at once. It then queues a request unless one with the same history and
 * share id is already waiting. processPending starts a task only when none is running, and the
 * task's onPostExecute calls onCompleted. onCompleted shows a toast, undoes the early update on
 * failure and starts the next request. stop cancels and detaches the running task and clears the
 * queue.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.ResharesInfo;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.task.ReshareSongTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.library.R;

import java.util.Iterator;
import java.util.LinkedList;

public class ReshareHelper {

	private MainTabbedActivity mActivity;
	/**
	 * FIFO queue of requests that are waiting; the request being sent has already been polled out
	 * of it.
	 */
	private LinkedList<Request> mPending;
	/**
	 * Non-null only while a request is being sent; processPending uses it to keep one task running
	 * at a time.
	 */
	private Task mTask;
	
	public ReshareHelper(MainTabbedActivity activity) {
		mActivity = activity;
		mPending = new LinkedList<Request>();
	}
	
	/**
	 * Schedule a song for reshare.
	 * @param item data object
	 * @param sender optional sender
	 * @return true if valid
	 */
	public boolean schedule(SongboxListItemInfo item, IAnalyticsProvider sender){
		boolean out = false;
		if (item == null){
			Log.d("ReshareHelper::schedule: no item");
		} else {
			ResharesInfo reshares = item.getResharesInfo();
			Request request = new Request(item.getHistoryId(), reshares.getShareId(), sender != null ? sender.getAnalyticsScreen() : null);
			// Both the history id and the share id are needed, and a missing one is logged with a
			// dump of the item and makes schedule return false.
			if (TextUtils.isEmpty(request.mId)) {
				Log.d("ReshareHelper::schedule: no history ID");
				SongboxListItemInfo.dump(item, "  ", "ReshareHelper::schedule::item");
			} else if (TextUtils.isEmpty(request.mShareId)) {
				Log.d("ReshareHelper::schedule: no share ID");
				SongboxListItemInfo.dump(item, "  ", "ReshareHelper::schedule::item");
			} else {
				User user = mActivity.getUser_2();
				// An item the current user already reshared is rejected and schedule returns
				// false.
				if (reshares.hasReshareBy(user.getUuid())){
					Log.d("ReshareHelper::schedule: not resharing because user already shared this item. req:" + request);
				} else {
					Log.d("ReshareHelper::schedule: req:" + request);
					
					//optimistically update UI; onCompleted undoes it if the reshare fails
					request.mItem = item;
					reshares.addUserToShares(user.getUserProfile(mActivity.getPelvaZoProtocol()));
					item.setReportedSharesCount(item.getReportedSharesCount() + 1);
					mActivity.getDataCache().updateSongBoxItem(item);
					
					//log event in ObveFen
					mActivity.logObveFenAction(ObveFenAction.COMMUNITY_SONG_RESHARE);
					
					// A duplicate matches on both history id and share id, and only the waiting
					// queue is searched.
					boolean found = false;
					final Iterator<Request> itr = mPending.iterator();
					while(!found && itr.hasNext()) {
						final Request cur = itr.next();
						if (TextUtils.equals(cur.mId, request.mId) 
								&& TextUtils.equals(cur.mShareId, request.mShareId)){
							found = true;
						}
					}
					if (found){
						Log.d("ReshareHelper::schedule: found in queue - req:" + request);
						// A duplicate is not queued again but still counts as scheduled, so true
						// is returned.
						out = true;
					} else{
						mPending.offer(request);
						// An idle helper starts sending at once; otherwise onCompleted picks this
						// request up after the current one ends.
						if (mTask == null){
							processPending();
						}
						out = true;
					}
				}
			}
		}
		return out;
	}

	/**
	 * Cancels the running task and drops all pending requests
	 */
	public void stop(){
		Log.d("ReshareHelper::stop: cur=" + (mTask != null) + " pending.sz=" + mPending.size());
		if (mTask != null){
			mTask.cancel();
			
			// Detaching means a result that still arrives no longer reaches onCompleted.
			mTask.disconnectFromOwner();
			mTask = null;
		}
		mPending.clear();
	}
	
	private void processPending(){
		if (mTask == null){
			// poll returns null on an empty queue, which leaves the helper idle with mTask null.
			Request r = mPending.poll();
			if (r == null){
				Log.d("ReshareHelper::processPending: idle");
			} else{
				Log.d("ReshareHelper::processPending: r: " + r);
				mTask = new Task(this, mActivity.getPelvaZoProtocol(), r);
				mTask.execute();
			}
		}
	}
	
	void onCompleted(Request request, boolean succ, String msg){		
		Log.d("ReshareHelper::onCompleted: r: " + request + " succ=" + succ + " msg[" + msg + "]");
		// Cleared first so the processPending call at the end can start the next request.
		mTask = null;
		
		if (succ){
			msg = mActivity.getString(R.string.song_was_reshared);
			
			PelvaZoAnalytics api = mActivity.getAnalyticsWrapper();
			if (api != null){
				// A screen event is logged only when schedule was given a sender; the social and
				// metric events are logged for every success.
				if (request.mAnalyticsId != null){				
					api.logEvent(request.mAnalyticsId.toString(), "reshare", null, 0L);
				}
				api.logSocial(PelvaZoAnalytics.Network.PELVAZO.toString(), "reshare", request.mId);
				api.logMetric(PelvaZoAnalytics.GA_METRIC_RESHARE, 1L);
			}
			
		} else{
			// A failure without a server message falls back to the generic communications error
			// text.
			if (TextUtils.isEmpty(msg)){
				msg = mActivity.getString(R.string.communications_error);
			}
			// undo the optimistic update, so the item matches the server and can be reshared again
			request.mItem.getResharesInfo().removeUserFromShare(mActivity.getUser_2().getUuid());
			request.mItem.setReportedSharesCount(request.mItem.getReportedSharesCount() - 1);
			mActivity.getDataCache().updateSongBoxItem(request.mItem);
		}
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		// Chains to the next queued request after both success and failure.
		processPending();
	}
	
	private static class Task extends ReshareSongTask {

		private ReshareHelper mOwner;
		private Request mRequest;
		
		public Task(ReshareHelper owner, PelvaZoProtocol proto, Request request) {
			super(proto, request.mShareId);
			mOwner = owner;
			mRequest = request;
		}

		@Override
		protected void onPostExecute(ApiStdResult result) {
			// Results of a cancelled task, or of one detached by stop, are dropped.
			if (isCancelled() || mOwner == null){
				//nothing
			} else{
				// Success needs a non-null result whose success flag is set; a null result passes
				// a null message, which onCompleted replaces with the default text.
				mOwner.onCompleted(mRequest, (result != null && result.success), result != null ? result.message : null);
			}
		}
		
		public void disconnectFromOwner(){
			mOwner = null;
		}
		
	}
	
	/**
	 * One queued reshare, holding the ids used for matching and sending, the sender's analytics
	 * screen and the item to revert on failure.
	 */
	static class Request {
		
		public String mId;
		public String mShareId;
		public PelvaZoAnalytics.TwAnalyticScreen mAnalyticsId;
		public SongboxListItemInfo mItem;
		
		public Request(String historyId, String shareId, PelvaZoAnalytics.TwAnalyticScreen id){
			mId = historyId;
			mShareId = shareId;
			mAnalyticsId = id;
		}
		
		@Override
		public String toString() {
			return "id[" + mId + "] shareId[" + mShareId + "] analyicsId[" + mAnalyticsId + "]";
		}
	}
	
}
