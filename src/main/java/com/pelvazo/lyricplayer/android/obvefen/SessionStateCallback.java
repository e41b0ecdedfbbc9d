/*
 * Reacts to changes of the participation value bound in ObveFenHelper.onResume. True tries to
 * start a session, and false ends one only if it exists.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SessionStateCallback implements ValueCallback {
    final ObveFenHelper helper;

    SessionStateCallback(ObveFenHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void accept(Object inValue) {
        // The value must be a non-null Boolean, or the cast and unboxing fail.
        boolean value = (Boolean)inValue;
        if (value) {
            helper.startSession();
        } else if (helper.obveFen != null) {
            helper.endSession();
        }
    }
}
