/*
 * SAX end-text hook for the error element that only logs its text; nothing is stored on the task
 * it holds.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class PersonalMessageErrorMessageListener implements EndTextElementListener {

    PersonalMessageErrorMessageListener(UpdatePersonalMessageTask parent) {
        this.task = parent;
    }

    @Override
    public void end(String body) {
        Log.info("Update personal message error message: " + body);
    }

    final UpdatePersonalMessageTask task;

}
