/*
 * SAX start-element hook for the error element that copies its code attribute, possibly null, into
 * the task's errorCode, which onPostExecute compares against the re-authentication codes.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class PersonalMessageErrorListener implements StartElementListener {

    PersonalMessageErrorListener(UpdatePersonalMessageTask parent) {
        this.task = parent;
    }

    @Override
    public void start(Attributes attributes) {
        final String code = attributes.getValue("code");
        Log.info("Update personal message error code: " + code);
        this.task.errorCode = code;
    }

    final UpdatePersonalMessageTask task;

}
