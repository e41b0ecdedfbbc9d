/*
 * Sets and cancels a wake-up alarm that broadcasts SleepTimerReceiver.ACTION_GOTO_SLEEP, and
 * stores the chosen timer through PreferenceTools. scheduleTimer and resetTimer get the
 * PendingIntent from getPendingIntent, so the intent built for cancel matches the one that was
 * scheduled. Both methods also save the wake time and the selection string.
 * createSleepTimeSelectDialog maps a choice in the dialog to one of these two calls.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvazo.lyricplayer.android.common.dialog.SleepTimerDialog;
import com.pelvazo.lyricplayer.android.receiver.SleepTimerReceiver;
import com.pelvazo.lyricplayer.library.R;

import java.util.Calendar;

public class SleepTimerPreferences {
	public static void resetTimer(final Context c)
	{
		final AlarmManager alarmMgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(getPendingIntent(c));
		// Time 0 and selection "0" are stored as the "no timer" state.
		updatePreferences(c, 0, "0");
	}

	private static PendingIntent getPendingIntent(final Context c) 
	{
		// The action and request code are the same on every call, so AlarmManager.cancel matches
		// an earlier alarm; FLAG_CANCEL_CURRENT replaces any existing PendingIntent.
		return PendingIntent.getBroadcast(c, 0, new Intent(SleepTimerReceiver.ACTION_GOTO_SLEEP),
				PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	public static void updatePreferences(final Context c, final long timeToSleep, final String selection)
    {
        final PreferenceTools preferences = new PreferenceTools(c);
        preferences.updateSleepTimer(timeToSleep, selection);
    }

	public static void scheduleTimer(final Context c, final int delay) 
	{
		final AlarmManager alarmMgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// Delay is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms added to the current
		// wall-clock time.
		final long timeToSleep = Calendar.getInstance().getTimeInMillis() + delay * 60 * 1000;
		alarmMgr.set(AlarmManager.RTC_WAKEUP, timeToSleep, getPendingIntent(c));
		
		updatePreferences(c, timeToSleep , String.valueOf(delay));
	}

	/**
	 * The legacy host's dialog with the choices of SleepTimerDialog; a choice sets or resets the
	 * timer and removes the dialog with the given id.
	 */
	public static Dialog createSleepTimeSelectDialog(final Activity a, final int id)
	{
		return new AlertDialog.Builder(a).setTitle(R.string.sleep_timer_settings_title)
				.setItems(SleepTimerDialog.createListItems(a), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A list value of 0 turns the timer off instead of scheduling it.
						int delay = SleepTimerDialog.LIST_ITEMS[which];
						if (delay == 0) {
							resetTimer(a);
						} else {
							scheduleTimer(a, delay);
						}
						a.removeDialog(id);
					}
				}).create();
	}
}
