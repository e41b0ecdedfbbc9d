/*
 * Periodically fetches system messages from the server, keeps the first one not yet read, records
 * it as read and asks the activity to show it in a DialogSystemMessage. The owning activity drives
 * the lifecycle: onCreate restores saved state, onUiShown shows a pending message and decides
 * whether to fetch, onSaveInstanceState persists state and onDestroy cancels a running fetch.
 * Fetches normally run every four hours, and after a failure every fifteen minutes until three
 * consecutive failures. mInfoState tracks whether the current message is waiting to be shown,
 * queued behind another dialog or already shown.
 */
package com.pelvazo.lyricplayer.android.systemmessages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.SystemMessage;
import com.pelvazo.common.twapi.task.GetSystemMessagesTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.viewpager.ServiceDialogState;

import java.util.ArrayList;

//Managers to get info
public class ManagerSystemMessages {
	private static final String KEY_INFO = ManagerSystemMessages.class.getCanonicalName() + ".info";
	private static final String KEY_INFO_STATE = ManagerSystemMessages.class.getCanonicalName() + ".info_state";
	private static final String KEY_TIME_INFO = ManagerSystemMessages.class.getCanonicalName() + ".time_info";
	private static final String KEY_TIME_GET_INFO = ManagerSystemMessages.class.getCanonicalName() + ".time_get_info";
	private static final String KEY_RETRY_COUNT = ManagerSystemMessages.class.getCanonicalName() + ".retry_count";

	/**
	 * Retries use DELAY_RETRY only while mRetryCount is below LIMIT_RETRY; after that the normal
	 * DELAY_GET_INFO applies again.
	 */
	private static long DELAY_GET_INFO = 4 * 60 * 60 * 1000;//4 hours
	private static long DELAY_RETRY = 15 * 60 * 1000;//15 min
	private static int LIMIT_RETRY = 3;

	private MainTabbedActivity mActivity;
	private GetSystemMessagesTask mTaskGetInfo;
	private SystemMessage mInfo;
	private ServiceDialogState mInfoState;
	private long mTimeInfo;//time of receiving of the current Info
	private long mTimeGetInfo;//time of last attempt to get Info
	/**
	 * Number of consecutive failed fetches; reset to 0 on a successful one.
	 */
	private int mRetryCount;

	public ManagerSystemMessages(MainTabbedActivity activity) {
		mActivity = activity;
		mInfoState = ServiceDialogState.NONE;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mInfo = savedInstanceState.getParcelable(KEY_INFO);
			// The state is stored by ordinal, matching onSaveInstanceState.
			mInfoState = ServiceDialogState.values()[savedInstanceState.getInt(KEY_INFO_STATE)];
			mTimeInfo = savedInstanceState.getLong(KEY_TIME_INFO);
			mTimeGetInfo = savedInstanceState.getLong(KEY_TIME_GET_INFO);
			mRetryCount = savedInstanceState.getInt(KEY_RETRY_COUNT);

			// With no message there is nothing to show; a message that was queued is set back to
			// SET_TO_SHOW so onUiShown requests the dialog again.
			if (mInfo == null) {
				mInfoState = ServiceDialogState.NONE;
			} else if (mInfoState == ServiceDialogState.QUEUED) {
				mInfoState = ServiceDialogState.SET_TO_SHOW;
			}
		}
	}

	public void onUiShown() {
		if (mInfoState == ServiceDialogState.SET_TO_SHOW) {
			tryShowNotification();
		}

		//check if need to get info
		if (mTaskGetInfo == null) {
			// Skipped while a fetch is in flight, so at most one request runs at a time.
			long currentTime = getTimestamp();

			boolean needToGetNewInfo = false;
			if (mTimeGetInfo <= 0 || mTimeGetInfo > currentTime) {
				//information never got before or time jumped backward:
				needToGetNewInfo = true;
			} else {
				long delay = DELAY_GET_INFO;//delay for getting info from server
				// mTimeInfo is copied from mTimeGetInfo only on success, so unequal values mean
				// the last fetch failed. Example: a failure leaves mRetryCount at 1, so the next
				// fetch waits 15 minutes; after the third failure it waits 4 hours.
				if (mTimeGetInfo != mTimeInfo && mRetryCount < LIMIT_RETRY) {//last attempt failed
					//use shorter delay
					delay = DELAY_RETRY;
				}
				if (currentTime - mTimeGetInfo >= delay) {
					needToGetNewInfo = true;
				}
			}

			if (needToGetNewInfo) {
				startGettingInfo();
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_INFO, mInfo);
		outState.putInt(KEY_INFO_STATE, mInfoState.ordinal());
		outState.putLong(KEY_TIME_INFO, mTimeInfo);
		outState.putLong(KEY_TIME_GET_INFO, mTimeGetInfo);
		outState.putInt(KEY_RETRY_COUNT, mRetryCount);
	}

	public void onDestroy() {
		stopGettingInfo();
	}

	private void stopGettingInfo() {
		if (mTaskGetInfo != null) {
			mTaskGetInfo.cancel();
			mTaskGetInfo = null;
		}
	}

	private void startGettingInfo() {
		Log.d("ManagerSystemMessages::startGettingInfo: rc=" + mRetryCount);

		// Cancels any earlier task first so only one request is ever outstanding.
		stopGettingInfo();

		mTaskGetInfo = new GetSystemMessagesTask(new NetworkDataHandler<ArrayList<SystemMessage>>() {
			// Holds the result between onDataReady and onStopLoad; if no data arrived it stays
			// null, which onInfoReceived counts as a failure.
			private ArrayList<SystemMessage> mNewInfo = null;

			public void onDataReady(ArrayList<SystemMessage> messages, String eTag) {
				Log.d("ManagerSystemMessages::startGettingInfo::onDataReady: got: " + messages);
				mNewInfo = messages;
			}

			public void onDataNotModified() {
			}

			public void onStopLoad() {
				// Cleared before handling the result so a later onUiShown can schedule the next
				// fetch.
				mTaskGetInfo = null;

				onInfoReceived(mNewInfo);
			}

			public void onError(NetworkDataError error, int statusCode) {
				Log.d("ManagerSystemMessages::startGettingInfo::onError: neterr=" + error + " code=" + statusCode);
			}
		}, mActivity.getPelvaZoProtocol(), mActivity);

		mTaskGetInfo.execute();

		// The attempt time is taken at start; on success onInfoReceived copies it into mTimeInfo.
		mTimeGetInfo = getTimestamp();
	}

	private void onInfoReceived(ArrayList<SystemMessage> info) {
		if (info == null) {
			// mTimeInfo is left unchanged here, so onUiShown sees a failed attempt and uses the
			// retry delay.
			mRetryCount++;
			Log.d("ManagerSystemMessages::onInfoReceived: failed. There happened " + mRetryCount + " times");
			return;
		}

		Log.d("ManagerSystemMessages::onInfoReceived: cnt=" + info.size());

		//operation succeeded:
		mTimeInfo = mTimeGetInfo;
		mRetryCount = 0;

		PreferenceTools pt = mActivity.getPreferences();
		String readedIds = pt.getReadedSystemMessageIds();
		//do not show readed messages:
		if (!TextUtils.isEmpty(readedIds)) {
			// Iterates backward so removing an element does not shift entries still to be checked.
			// Read ids are one comma-joined string matched by substring containment.
			for (int i = info.size() - 1; i >= 0; i--) {
				SystemMessage msg = info.get(i);
				if (readedIds.contains(msg.mUuid)) {
					info.remove(i);
				}
			}
		}

		if (info.isEmpty()) {
			Log.d("ManagerSystemMessages::onInfoReceived: nothing new");
			return;
		}
		// Only the first unread message is taken; the others are not marked read, so they can
		// appear on a later fetch.
		mInfo = info.get(0);

		Log.d("ManagerSystemMessages::onInfoReceived: msg[" + mInfo + "]");

		//mark as readed:
		pt.setReadedSystemMessageIds(readedIds + "," + mInfo.mUuid);

		//now show it:
		mInfoState = ServiceDialogState.SET_TO_SHOW;
		tryShowNotification();
	}

	private void tryShowNotification() {
		Log.d("ManagerSystemMessages::tryShowNotification: ");

		// When the activity does not accept the request right away it returns false and the state
		// becomes QUEUED; the runnable marks the message SHOWN when it runs.
		boolean shown = mActivity.requestServiceDialog(new Runnable() {
			public void run() {
				Log.d("ManagerSystemMessages::tryShowNotification::run: ");
				mInfoState = ServiceDialogState.SHOWN;
				DialogSystemMessage dialog = new DialogSystemMessage();
				// Passes the current mInfo, so the dialog shows whatever message is current when
				// the runnable runs.
				dialog.setArguments(mInfo);
				mActivity.getScreenNavigator().show(dialog);
			}
		}, MainTabbedActivity.ServiceDialogPriority.SYSTEM_MESSAGE);

		if (!shown) {
			mInfoState = ServiceDialogState.QUEUED;
		}
	}

	/**
	 * Called from DialogSystemMessage.onClick. It opens the action URL only when the user accepted
	 * and a URL is present; a missing handler is just logged.
	 */
	void onUserConfirmation(SystemMessage info, boolean acc) {
		Log.d("ManagerSystemMessages::onUserConfirmation: info=[" + info + "] acc=" + acc);
		if (info == null) {
			Log.d("ManagerSystemMessages::onUserConfirmation: no info");
			return;
		}

		if (!acc) {
			Log.d("ManagerSystemMessages::onUserConfirmation: no action selected");
			return;
		}

		if (TextUtils.isEmpty(info.mActionUrl)) {
			Log.d("ManagerSystemMessages::onUserConfirmation: no action url");
			return;
		}

		try {
			mActivity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(info.mActionUrl)));
		} catch (ActivityNotFoundException e) {
			Log.v("ManagerSystemMessages::onUserConfirmation: failed [" + info.mActionUrl + "]", e);
		}
	}

	private long getTimestamp() {
		// Milliseconds since boot, unaffected by wall-clock changes but reset on reboot; the
		// backward-jump check in onUiShown covers a saved value from before a reboot.
		return SystemClock.elapsedRealtime();
	}
}
