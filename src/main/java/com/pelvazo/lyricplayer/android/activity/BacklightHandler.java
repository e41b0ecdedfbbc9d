/*
 * Runs the controller's backlight update on the handler's thread when an UPDATE_FRAGMENT message
 * arrives. Any other message code falls through to the default Handler handling.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Handler;
import android.os.Message;

final class BacklightHandler extends Handler {

    static final int UPDATE_FRAGMENT = 1;

    final BacklightController owner;

    BacklightHandler(BacklightController owner_) {
        this.owner = owner_;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean handled = true;
        switch(msg.what) {
        case UPDATE_FRAGMENT:
            owner.updateBacklight();
            break;
        default:
            handled = false;
        }
        if (!handled) {
            super.handleMessage(msg);
        }
    }

}
