/*
 * Sleep timer picker shown as a single-choice alert list of off, 15, 30, 45 and 60 minutes. The
 * list is preselected from preferences. Choosing an item resets or schedules the timer through
 * SleepTimerPreferences and logs a matching analytics event, and any click closes the fragment.
 * createListItems builds the labels in the same order as LIST_ITEMS, so a list position is also an
 * index into that array.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.preferences.SleepTimerPreferences;
import com.pelvazo.lyricplayer.library.R;

public class SleepTimerDialog extends AbsDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no content view; the alert dialog from onCreateDialog supplies the whole UI.
        final View noView = null;
        return noView;  // no view
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialogForFragment dialog = new AlertDialogForFragment(getActivity());
        dialog.setIcon(R.drawable.menu_sleep_timer);
        dialog.setTitle(R.string.sleep_timer_settings_title);

        final String[] checkedItems = createListItems(getActivity());

        // Index into LIST_ITEMS to preselect. Reading it may also clear a stored timer that
        // matches no item.
        final int currSleepTimerIndex = readSelectedIndexFromPreferences();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            public void onClick( DialogInterface dialog, int whichButton ) {
                // whichButton is the list position here. Values outside LIST_ITEMS are skipped but
                // still close the dialog; for example, position 2 maps to 30 and schedules a
                // 30-minute timer.
                if ( whichButton >= 0 && whichButton<LIST_ITEMS.length ) {// exclude Cancel (-2)
                    int which = LIST_ITEMS[whichButton];
                    // 0 is the Off entry, so it resets the timer instead of scheduling it.
                    if ( which==0 ) {
                        SleepTimerPreferences.resetTimer(getActivity());
                    } else {
                        SleepTimerPreferences.scheduleTimer(getActivity(), which);
                    }
                    // Analytics
                    String eventId = null;
                    // There is one event id per listed value. Any other value leaves eventId null,
                    // and no event is logged.
                    switch (which) {
                        case 0:
                            eventId = "sleepoff_button";
                        break;
                        case 15:
                            eventId = "sleep15_button";
                        break;
                        case 30:
                            eventId = "sleep30_button";
                        break;
                        case 45:
                            eventId = "sleep45_button";
                        break;
                        case 60:
                            eventId = "sleep60_button";
                        break;
                        default: // ignore
                    }
                    if ( eventId != null ) {
                        logSimpleEvent(eventId);
                    }
                }
                goBack(); // regardless
            }
        };
        dialog.setSingleChoiceItems(checkedItems, currSleepTimerIndex, listener);

        // Cancel has no listener of its own, so it closes the dialog without touching the timer.
        dialog.setNegativeButton(R.string.cancel, null);
        return dialog;
    }

    @Override
    public TwAnalyticScreen getAnalyticsScreen() {
        return TwAnalyticScreen.SLEEP_TIMER; 
    }
    
    /** Sleep timer choices in minutes; 0 turns the timer off. */
    public static final int [] LIST_ITEMS = { 0, 15, 30, 45, 60 };

    /** Creates user-displayed labels for the items to put in the scroller. */
    public static String[] createListItems(final Context ctx) {
        // Labels run parallel to LIST_ITEMS. For example, 0 gives the off string, 45 gives "45 "
        // plus the minutes string, and 60 gives "1 " plus the hour string.
        String[] result = new String[LIST_ITEMS.length];
        for ( int i=0; i<result.length; i++ ) {
            result[i] = getItemLabel(ctx, LIST_ITEMS[i]);
        }
        return result;
    }

    /** reads list item index from preferences */
    private int readSelectedIndexFromPreferences() {
        PreferenceTools prefs = getPreferences();
        // Only a scheduled timer is matched; otherwise Off at index 0 is preselected.
        if ( prefs.isSleepTimerScheduled() ) {  
            int time = prefs.getSleepTimer();
            try {
                for ( int i=0; i<LIST_ITEMS.length; i++ ) {
                    // This needs an exact match: a stored 30 returns index 1, while a stored 20
                    // finds nothing.
                    if ( LIST_ITEMS[i] == time ) {
                        return i; // WILL MISS aSleepTimeScheduled IF NO EXACT MATCH FOUND...
                    }
                }
            }
            catch (NumberFormatException e) {
            }
            // With no matching item, the stored timer is cleared, so the preference agrees with
            // the Off entry that gets preselected.
            prefs.updateSleepTimer(0L, "0"); // reset
        }
        return 0;
    }

    /** Constructs a sleep timer value selection item's user-displayable label. */
    private static String getItemLabel(Context ctx, int aDelay) {
        // Zero or negative delays read as off, 1 to 59 as minutes and exactly 60 as one hour;
        // anything longer gets an empty label.
        if ( aDelay <= 0 ) {
            return ctx.getString(R.string.off);
        } else if (aDelay < 60) {
            return new StringBuilder(String.valueOf(aDelay)).append(" ").append(
                    ctx.getString(R.string.minutes)).toString();
        } else if (aDelay == 60) {
            return "1 " + ctx.getString(R.string.hour);
        } else {
            return "";
        }
    }

}
