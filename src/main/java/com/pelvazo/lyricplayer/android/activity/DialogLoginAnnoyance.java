/*
 * Confirmation dialog asking the user to log in, carrying an AfterLoginAction in its argument
 * bundle. On the positive button it starts login from the current fragment and passes the action
 * along; any other button does nothing.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.library.R;

public class DialogLoginAnnoyance extends DialogConfirmation {

    /**
     * Argument key namespaced by this class's name within the bundle.
     */
    private static final String KEY_BASE = DialogLoginAnnoyance.class.getName();
    private static final String KEY_ACTION = KEY_BASE + ".action";

    public void setArguments(AfterLoginAction action) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ACTION, action);

        // The action travels in the bundle handed to the superclass, together with the icon,
        // title, message and button labels.
        super.setArguments(args, ICON_ALERT, TEXT_TITLE_APP, R.string.login_cancel_dialog, R.string.login, R.string.no_thanks, false, false);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        boolean bLoggingIn = (button == DialogInterface.BUTTON_POSITIVE);
        Log.d("DialogLoginAnnoyance::onClick: btn="+button + " acc="+bLoggingIn);

        if (bLoggingIn) {
            // The action is read back from the same key that setArguments used.
            AfterLoginAction action = getArguments().getParcelable(KEY_ACTION);
            getFragmentActivity().getLoginHelper().login(getScreenNavigator().getCurrentFragment(), action);
        }
    }
}
