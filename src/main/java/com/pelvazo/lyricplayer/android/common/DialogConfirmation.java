/*
 * Builds a configurable alert dialog fragment whose texts, icon and buttons are resource IDs
 * stored in the fragment arguments. setArguments writes them on top of a copy of any caller
 * bundle, and onCreateDialog reads them back. An ID of 0 is treated as absent and falls back to
 * the getTitleText and getMessageText hooks. The result starts as canceled in onCreate and is
 * replaced when a button is clicked, always with the argument bundle attached, so callers get
 * their own extra keys back.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

/**
 * The general purpose dialog for receiving confirmation from the user. Can be configured to provide
 * a title, message, and buttons labeled "OK", "Cancel", "Yes", and "No". The corresponding result
 * codes are {@link Activity#RESULT_OK}, {@link #RESULT_NO} and {@link Activity#RESULT_CANCELED}.
 */
public class DialogConfirmation extends AbsDialogFragment implements DialogInterface.OnClickListener {
    
    
    /* Result code for the NO answer. */
    public static final int RESULT_NO = Activity.RESULT_FIRST_USER + 0;
    
    /* Generic resource id references that this class already knows how to handle */
    public static final int ICON_ALERT = R.drawable.android_ic_dialog_alert_holo_dark;
    public static final int TEXT_TITLE_APP = R.string.pelvazo;
    public static final int TEXT_BTN_OK = R.string.ok;
    public static final int TEXT_BTN_CANCEL = R.string.cancel;
    public static final int TEXT_BTN_YES = R.string.yes;
    public static final int TEXT_BTN_NO = R.string.no;
    public static final int TEXT_BTN_RETRY = R.string.retry;    

    private static final String KEY_BASE = DialogConfirmation.class.getName();
    private static final String KEY_ICON_RES = KEY_BASE + ".icon_res";
    private static final String KEY_TITLE_RES = KEY_BASE + ".title_res";
    private static final String KEY_MESSAGE_RES = KEY_BASE + ".msg_res";
    private static final String KEY_BTN_POSITIVE_RES = KEY_BASE + ".positive_res";
    private static final String KEY_BTN_NEGATIVE_RES = KEY_BASE + ".negative_res";
    private static final String KEY_CANCELABLE = KEY_BASE + ".cancelable";
    private static final String KEY_CANCEL_ON_TOUCH_OUTSIDE = KEY_BASE + ".cancel_on_touch_outside";

    /**
     * The caller's userData keys are copied into a new bundle, so they travel with the dialog and
     * return in the result. Any userData entries under the KEY_BASE names are overwritten by the
     * values below.
     */
    public void setArguments(Bundle userData, int iconRes, int titleRes, int msgRes, 
            int btnPositiveRes, int btnNegativeRes, boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle args;
        if (userData != null) {
            args = new Bundle (userData);
        } else {
            args = new Bundle();
        }
        
        args.putInt (KEY_ICON_RES, iconRes);
        args.putInt (KEY_TITLE_RES, titleRes);
        args.putInt (KEY_MESSAGE_RES, msgRes);
        args.putInt (KEY_BTN_POSITIVE_RES, btnPositiveRes);
        args.putInt (KEY_BTN_NEGATIVE_RES, btnNegativeRes);
        args.putBoolean (KEY_CANCELABLE, cancelable);
        args.putBoolean (KEY_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        
        super.setArguments(args);
    }

    /** Sets "ok" arguments, which is a helpful shorthand. */
    public void setArgumentsForOk(Bundle userData, int titleRes, int msgRes, boolean warn) {
        // A warning gets the alert icon and cannot be cancelled by back or by outside taps, so the
        // user must press OK. A plain notice is fully cancelable.
        setArguments(userData, warn ? ICON_ALERT : 0, titleRes, msgRes, 
                TEXT_BTN_OK, 0, !warn, !warn);
    }
    
    /** Sets "yes_no" arguments, which is a helpful shorthand. */
    public void setArgumentsForYesNo(Bundle userData, int titleRes, int msgRes, boolean cancelable) {
        // Yes/no always shows the alert icon, and the single flag controls both cancelling by back
        // and cancelling on an outside touch.
        setArguments(userData, ICON_ALERT, titleRes, msgRes, 
                TEXT_BTN_YES, TEXT_BTN_NO, cancelable, cancelable);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        /* save the default result in case the user cancels the dialog without selecting a button */
        setResult (Activity.RESULT_CANCELED, getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        
        /* if need title */
        AlertDialogForFragment dlg = new AlertDialogForFragment (getContext());
        // Resource IDs are used only when greater than 0, so passing 0 selects the text hook. An
        // empty hook result leaves the title unset.
        int res = args.getInt (KEY_TITLE_RES);
        if (res > 0) {
            dlg.setTitle (res);
        } else {
            CharSequence s = getTitleText();
            if (!TextUtils.isEmpty(s)) {
                dlg.setTitle (s);
            }
        }
        
        /* if need message */
        res = args.getInt (KEY_MESSAGE_RES);
        if (res > 0) {
            dlg.setMessage (res);
        } else {
            CharSequence s = getMessageText();
            if (!TextUtils.isEmpty(s)) {
                dlg.setMessage (s);
            }
        }
        
        /* if need positive button */
        res = args.getInt (KEY_BTN_POSITIVE_RES);
        if (res > 0) {
            dlg.setPositiveButton (res, this);
        }
        
        /* if need negative button */
        res = args.getInt (KEY_BTN_NEGATIVE_RES);
        if (res > 0) {
            dlg.setNegativeButton (res, this);
        }
        
        /* if need icon */
        res = args.getInt (KEY_ICON_RES);
        if (res > 0) {
            dlg.setIcon (res);
        }
        
        /* don't allow canceling the dialog unless requested */
        if (!args.getBoolean (KEY_CANCELABLE)) {
            // A non-cancelable fragment blocks both back and outside taps. The outside-touch flag
            // is read only when cancelable is true.
            setCancelable (false);
        } else if (args.getBoolean (KEY_CANCEL_ON_TOUCH_OUTSIDE)) {
            /* tapping outside the border will cancel the dialog */
            dlg.setCanceledOnTouchOutside (true);
        }
        
        return dlg;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view, so the dialog from onCreateDialog supplies all of the content.
        return null;
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        // No analytics screen by default; subclasses such as ChangelogDialog return their own.
        return null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button other than positive gives RESULT_NO. For example, a yes/no dialog returns
        // RESULT_OK for Yes and RESULT_NO for No, replacing the canceled default set in onCreate.
        boolean isYes = (which == DialogInterface.BUTTON_POSITIVE);
        
        Log.d("DialogQuestion::onClick: btn=" + which + " acc=" + isYes);
        setResult (isYes ? Activity.RESULT_OK : RESULT_NO, getArguments());
    }    

    /* subclasses may override to provide title/message */
    protected CharSequence getTitleText() { return null; }    
    /**
     * Consulted only when the matching resource ID is 0 or below. A null or empty return leaves
     * that part out.
     */
    protected CharSequence getMessageText() { return null; }
}
