/*
 * Lets the back key hide the client's progress dialog. Only a first press (repeat count zero) is
 * consumed, and every other key, including repeats of a held back key, falls through to the
 * dialog's default handling.
 */
package com.gigya.socialize.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final SocializeClient client;
    
    DialogKeyListener(SocializeClient client) {
        this.client = client;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            client.progressDialog.hide();
            return true;
        }
        return false;
    }
}
