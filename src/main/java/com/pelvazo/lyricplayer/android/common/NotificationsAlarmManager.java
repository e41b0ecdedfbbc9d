package com.pelvazo.lyricplayer.android.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.gcm.GcmRegistrationService;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

/**
 * Helpers for setting the AlarmManager for the notifier calls.
 * 
 * If push notifications are enabled, GCM handles checking notifications. Otherwise, this will check notifications
 * at the refresh interval set in the preferences.
 */
public class NotificationsAlarmManager {
		
	/**
	 * Returns the poll interval in milliseconds, or -1 when the user is not verified. For example,
	 * 30 minutes gives 30*60*1000 = 1,800,000. The product is computed as an int before it widens
	 * to long.
	 */
	private static long getAlarmInterval(Context context) { 
		long ret;
		final boolean canRecieveNotifications = new User(context).isVerified();
		if (canRecieveNotifications) {
			int minutes = new PreferenceTools(context).getNotificationRefreshInterval();
			ret = minutes * 60 * 1000;
		} else {
			// don't repeat.
			ret = -1;
		}
		return ret;
	}

/**
 * Update the alarm if enabled/disabled
 * 
 * @param context
 */
	public static void updateAlarm(Context context) {
		// The same action with request code 0 always yields a matching PendingIntent. So
		// cancelling it first removes any alarm set earlier, and this method can safely run many
		// times.
		PendingIntent pendingIntent = createAlarmIntent(context);
		cancelAlarm(context, pendingIntent);
		
		boolean canReceiveLegacyNotifications = LyricPlayerLib.hasUserUuid(context);

		// Poll only when GCM push is not available
		boolean canReceivePushNotifications = GcmRegistrationService.isOk(context);
		// Polling runs only for users with a uuid when GCM push is not working. Otherwise the
		// alarm simply stays cancelled.
		if(canReceiveLegacyNotifications && !canReceivePushNotifications) {
			scheduleAlarm(context, pendingIntent);
		}
		
		// Enable/disable the boot and media mount receiver
		invalidateReceiverRegistration(context, canReceiveLegacyNotifications);
	}
	
	private static PendingIntent createAlarmIntent(Context context) {
		Intent intentToBeBroadcast = new Intent("com.pelvazo.lyricplayer.android.POLL_REQUEST");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentToBeBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private static void scheduleAlarm(Context context,
			PendingIntent pendingIntent) {
		long alarmInterval = getAlarmInterval(context);
		if (alarmInterval != -1) {
			final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake the device, so polls wait until it is awake. The
			// first poll comes one full interval from now.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 
					SystemClock.elapsedRealtime() + alarmInterval,
					alarmInterval, pendingIntent);
		}
	}
	
	private static void cancelAlarm(Context context, PendingIntent pendingIntent) {
		final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);		
	}
	
	/**
	 * Enable/disable the boot and media mount receiver
	 * @param appContext The application context
	 * @param enabled true to enabled, false otherwise
	 */
	public static void invalidateReceiverRegistration(final Context appContext, final boolean enabled) {
		final int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		final ComponentName component = new ComponentName(appContext, BootAndMediaMountReceiver.class);
		appContext.getPackageManager().setComponentEnabledSetting(component, newState, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Class BootAndMediaMountReceiver handles system boot and media mount
	 * intents. This receiver is enabled when the user can receive
	 * notifications and disabled otherwise.
	 */
	public static class BootAndMediaMountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Alarms do not survive a reboot, so they are set up again here on boot and on media
			// mount.
			updateAlarm(context);
			
			// Schedule the GCM registration check.
			GcmRegistrationService.scheduleCheck(context);
		}
	}
	
	
}
