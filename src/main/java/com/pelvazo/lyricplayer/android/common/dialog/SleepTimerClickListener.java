/*
 * Handles a choice from the sleep timer list. The chosen index selects a minute count from
 * SleepTimerDialog.MINUTE_OPTIONS: 0 cancels the timer, and any other value starts it for that
 * many minutes.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.DialogInterface;

import com.pelvazo.lyricplayer.android.preferences.SleepTimerPreferences;

final class SleepTimerClickListener implements android.content.DialogInterface.OnClickListener {
  final SleepTimerDialog dialog;

  SleepTimerClickListener(SleepTimerDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onClick(DialogInterface dialogInterface, int which)
  {
    // An out-of-range index skips the timer and logging but still closes the dialog below.
    if((which >= 0) && (which < SleepTimerDialog.MINUTE_OPTIONS.length))
    {
      int minutes = SleepTimerDialog.MINUTE_OPTIONS[which];
      if (0 == minutes)
      {
        SleepTimerPreferences.resetTimer(this.dialog.getActivity());
      }else
      {
        SleepTimerPreferences.scheduleTimer(this.dialog.getActivity(), minutes);
      }
      String str = null;
      // Only 0, 15, 30, 45 and 60 have event names. Any other option still sets the timer but logs
      // nothing.
      switch(minutes) {
        case 0:
          str = "sleepoff_button";
          break;
        case 15:
          str = "sleep15_button";
          break;
        case 30:
          str = "sleep30_button";
          break;
        case 45:
          str = "sleep45_button";
          break;
        case 60:
          str = "sleep60_button";
          break;
      }
      if (str != null)
    	  this.dialog.logEvent(str);
    }
    // Runs on every click, so the dialog always leaves the pager.
    this.dialog.removeFromPager();
  }
}
