/*
 * Decides when to ask the server for a newer app version and when to offer the upgrade dialog,
 * driven by the activity's lifecycle callbacks. onCreate restores saved state, onUiShown either
 * offers a known update again or starts a version check limited by DELAY_GET_INFO, and onHomeShown
 * re-offers a declined mandatory update. The network result arrives in onStopLoad, which stores it
 * and requests the dialog, and the dialog's answer comes back through onUserConfirmation, which
 * may open a store page. All times come from elapsedRealtime, so saved times can exceed the clock
 * after a reboot.
 */
package com.pelvazo.lyricplayer.android.appupdate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.VersionCheckInfo;
import com.pelvazo.common.twapi.task.VersionCheckTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.library.R;

public class ManagerAppUpdate
{
	private static final String			KEY_INFO					= ManagerAppUpdate.class.getCanonicalName() + ".info";
	private static final String			KEY_NOTIFICATION_STATE		= ManagerAppUpdate.class.getCanonicalName() + ".notification_state";
	private static final String			KEY_TIME_INFO				= ManagerAppUpdate.class.getCanonicalName() + ".time_info";
	private static final String			KEY_TIME_GET_INFO			= ManagerAppUpdate.class.getCanonicalName() + ".time_get_info";
	private static final String			KEY_TIME_USER_CONFIRMATION	= ManagerAppUpdate.class.getCanonicalName()
																			+ ".time_user_confirmation";

	private static final String			URI_AMAZON					= "http://www.amazon.com/gp/mas/dl/android?p=com.pelvazo.lyricplayer.android";
	private static final String			URI_GENERIC					= "market://search?q=pub:PelvaZo";

	/**
	 * Two hours in milliseconds, 2*60*60*1000 = 7,200,000: the minimum gap between starts of
	 * version checks.
	 */
	private static long					DELAY_GET_INFO				= 2 * 60 * 60 * 1000L;
	/**
	 * Also two hours: after a declined mandatory update, onUiShown will not prompt again until
	 * this long after the answer.
	 */
	private static long					DELAY_REMIND				= 2 * 60 * 60 * 1000L;

	private MainTabbedActivity			mActivity;

	private VersionCheckTask			mTaskGetInfo;

	/**
	 * Start time of the last check; 0 means none, and debugFakeUpdate resets it to force a new
	 * check.
	 */
	private long						mTimeGetInfo;
	private long						mTimeInfo;
	private VersionCheckInfo			mInfo;
	private long						mTimeUserConfirmation;
	private NotificationState			mNotificationState;

	/**
	 * Set by debugFakeUpdate and used in place of whatever the next check returns.
	 */
	private VersionCheckInfo			mInfoFake;

	/**
	 * SCHEDULED means the activity deferred the dialog, SHOWN is set when the dialog is actually
	 * built, and the last two record the user's answer.
	 */
	private enum NotificationState
	{
		NOT_SHOWN, SCHEDULED, SHOWN, ACCPECTED, DECLINED
	}

	public ManagerAppUpdate(MainTabbedActivity activity)
	{
		mActivity = activity;
		mNotificationState = NotificationState.NOT_SHOWN;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			mInfo = (VersionCheckInfo) savedInstanceState.getParcelable(KEY_INFO);
			// The state is stored as an ordinal, so reordering these constants would change what
			// saved states mean.
			mNotificationState = NotificationState.values()[savedInstanceState.getInt(KEY_NOTIFICATION_STATE)];
			mTimeInfo = savedInstanceState.getLong(KEY_TIME_INFO);
			mTimeGetInfo = savedInstanceState.getLong(KEY_TIME_GET_INFO);
			mTimeUserConfirmation = savedInstanceState.getLong(KEY_TIME_USER_CONFIRMATION);

			// Without an update there is nothing to offer, and a deferred request is dropped so
			// onUiShown asks for the dialog again.
			if (mInfo == null || !mInfo.mHasUpdate)
				mNotificationState = NotificationState.NOT_SHOWN;
			if (mInfo == null)
				mTimeInfo = 0;
			if (mNotificationState == NotificationState.SCHEDULED)
				mNotificationState = NotificationState.NOT_SHOWN;

			if (mNotificationState != NotificationState.ACCPECTED && mNotificationState != NotificationState.DECLINED)
				mTimeUserConfirmation = 0;
		}
	}

	public void onUiShown()
	{
		if (mInfo != null && mInfo.mHasUpdate)
		{
			// Example: declined mandatory at 1,000,000 ms and cur = 5,000,000 gives 4,000,000 <
			// 7,200,000, so no prompt; at cur = 9,000,000 it prompts. A zero or future
			// confirmation time always prompts.
			boolean force = true;
			if (mNotificationState != NotificationState.NOT_SHOWN)
			{
				if (mNotificationState == NotificationState.DECLINED & mInfo.mMandatory)
				{
					long cur = getTimestamp();
					if (mTimeUserConfirmation > 0 && mTimeUserConfirmation <= cur && cur - mTimeUserConfirmation < DELAY_REMIND)
						force = false;
				}
				else
					force = false;
			}
			if (force)
				tryShowNotification();
		}
		else
		{
			if (mTaskGetInfo == null)
			{
				long cur = getTimestamp();
				// A zero start time, or one later than now after a reboot, counts as no recent
				// check.
				if (!(mTimeGetInfo > 0 && mTimeGetInfo <= cur && cur - mTimeGetInfo < DELAY_GET_INFO))
					startGettingInfo();
			}
		}
	}

	public void onHomeShown()
	{
		// Unlike onUiShown, this re-offers a declined mandatory update without waiting for
		// DELAY_REMIND.
		if (mInfo != null && mInfo.mHasUpdate && mInfo.mMandatory)
			if (mNotificationState == NotificationState.DECLINED)
				tryShowNotification();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelable(KEY_INFO, mInfo);
		outState.putInt(KEY_NOTIFICATION_STATE, mNotificationState.ordinal());
		outState.putLong(KEY_TIME_INFO, mTimeInfo);
		outState.putLong(KEY_TIME_GET_INFO, mTimeGetInfo);
		outState.putLong(KEY_TIME_USER_CONFIRMATION, mTimeUserConfirmation);
	}

	public void onDestroy()
	{
		stopGettingInfo();
	}

	/**
	 * Clearing the field lets onUiShown start a fresh check later.
	 */
	private void stopGettingInfo()
	{
		if (mTaskGetInfo != null)
		{
			mTaskGetInfo.cancel();
			mTaskGetInfo = null;
		}
	}

	private void startGettingInfo()
	{
		Log.d("ManagerAppUpdate::startGettingInfo:");

		stopGettingInfo();

		Configuration cfg = mActivity.getResources().getConfiguration();
		mTaskGetInfo = new VersionCheckTask(new NetworkDataHandler<VersionCheckInfo>()
		{
			// The result is held until onStopLoad; on error or not-modified it stays null and no
			// state changes.
			private VersionCheckInfo	mNewInfo	= null;

			@Override
			public void onDataReady(VersionCheckInfo data, String etag)
			{
				Log.d("ManagerAppUpdate::startGettingInfo::onDataReady: got: " + data);
				mNewInfo = data;
			}

			@Override
			public void onError(NetworkDataError error, int errorCode)
			{
				Log.d("ManagerAppUpdate::startGettingInfo::onError: neterr=" + error + " code=" + errorCode);
			}

			@Override
			public void onDataNotModified()
			{
			}

			@Override
			public void onStopLoad()
			{
				// Cleared first so a later onUiShown may start another check.
				mTaskGetInfo = null;

				if (mInfoFake != null)
				{
					Log.d("ManagerAppUpdate::startGettingInfo::onStopLoad: fake update info");
					mNewInfo = mInfoFake;
					mInfoFake = null;
				}

				if (mNewInfo != null)
				{
					// A result never replaces an update that is already known.
					if (mInfo != null && mInfo.mHasUpdate)
					{
						Log.d("ManagerAppUpdate::startGettingInfo::onStopLoad: update already detected. ignore");
					}
					else
					{
						// Records the check's start time, not its completion time.
						mTimeInfo = mTimeGetInfo;
						mNotificationState = NotificationState.NOT_SHOWN;
						if (!mNewInfo.mHasUpdate)
						{
							Log.d("ManagerAppUpdate::startGettingInfo::onStopLoad: no update yet");
						}
						else
						{
							mInfo = mNewInfo;
							tryShowNotification();
						}
					}
				}
			}
		}, mActivity.getPelvaZoProtocol(), cfg.mcc, cfg.mnc);
		mTaskGetInfo.execute();
		// Set after execute, so the DELAY_GET_INFO gap is measured from when the request started.
		mTimeGetInfo = getTimestamp();
	}

	private void tryShowNotification()
	{
		Log.d("ManagerAppUpdate::tryShowNotification: ");

		// The runnable sets SHOWN whenever the activity runs it; if the activity answers false,
		// the state becomes SCHEDULED.
		boolean shown = mActivity.requestServiceDialog(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("ManagerAppUpdate::tryShowNotification::run: ");

				mNotificationState = NotificationState.SHOWN;
				DialogAppUpdateAvailable dialog = new DialogAppUpdateAvailable();
				dialog.setArguments(mInfo);
				mActivity.getScreenNavigator().show(dialog);
			}
		}, MainTabbedActivity.ServiceDialogPriority.APP_UPDATE);
		if (!shown)
			mNotificationState = NotificationState.SCHEDULED;
	}

	/**
	 * The info argument is only logged; the decision uses mInfo.
	 */
	void onUserConfirmation(VersionCheckInfo info, boolean value)
	{
		Log.d("ManagerAppUpdate::onUserConfirmation: info=[" + info + "] acc=" + value + " myinfo=[" + mInfo + "]");
		if (mInfo != null && mInfo.mHasUpdate)
		{
			mNotificationState = value ? NotificationState.ACCPECTED : NotificationState.DECLINED;
			// Starts the DELAY_REMIND window that onUiShown checks.
			mTimeUserConfirmation = getTimestamp();
			if (!value)
			{
				Log.d("ManagerAppUpdate::onUserConfirmation: declined");
			}
			else
			{
				launchUpgrade(mInfo);
			}
		}
		else
		{
			Log.d("ManagerAppUpdate::onUserConfirmation: no update info");
		}
	}

	/**
	 * Tries the info's URI first and falls back to the generic market search if nothing handles
	 * it. Without a URI, an Amazon build tries the Amazon page and shows a toast before falling
	 * back. If the market search also fails, the outer catch shows market_not_found.
	 */
	private void launchUpgrade(VersionCheckInfo info)
	{
		Log.d("ManagerAppUpdate::launchUpgrade: info:" + info);

		try
		{
			if (!TextUtils.isEmpty(info.mUri))
			{
				try
				{
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.mUri)));
					return;
				}
				catch (ActivityNotFoundException x)
				{
					Log.v("ManagerAppUpdate::launchUpgrade: unable to start custom upgrade uri intent from: " + info.mUri
							+ " falling back to default market", x);
				}
			}
			else
			{
				if (mActivity.getAppConfig().isBuildForAmazonAppStore())
					try
					{
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_AMAZON)));
						return;
					}
					catch (ActivityNotFoundException x)
					{
						Toast.makeText(mActivity, mActivity.getString(R.string.amazon_app_store_not_found),
								Toast.LENGTH_LONG).show();
					}
			}

			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_GENERIC)));
		}
		catch (ActivityNotFoundException x)
		{
			Toast.makeText(mActivity, mActivity.getString(R.string.market_not_found), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The fake is used only at the end of the next check, which onUiShown starts because the
	 * zeroed start time bypasses the delay. That happens only while no update is known and no
	 * check is running.
	 */
	public void debugFakeUpdate(boolean forced)
	{
		Log.d("ManagerAppUpdate::debugFakeUpdate: ");
		mInfoFake = new VersionCheckInfo();
		mInfoFake.mHasUpdate = true;
		mInfoFake.mUri = "http://www.google.com";
		mInfoFake.mMandatory = forced;
		mTimeGetInfo = 0;
	}

	private long getTimestamp()
	{
		// Milliseconds since boot, counting sleep and ignoring wall-clock changes.
		return SystemClock.elapsedRealtime();
	}
}
