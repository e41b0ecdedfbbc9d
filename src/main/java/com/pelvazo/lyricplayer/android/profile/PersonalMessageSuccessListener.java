/*
 * SAX start-element hook for the update reply's root element that stores its success attribute
 * into the task.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

// Reads the success attribute of the update personal message response
final class PersonalMessageSuccessListener implements StartElementListener {

    PersonalMessageSuccessListener(UpdatePersonalMessageTask parent) {
        this.task = parent;
    }

    @Override
    public void start(Attributes attributes) {
        try {
            // parseBoolean gives true only for "true" in any case, so a missing or any other value
            // yields false.
            this.task.success = Boolean.parseBoolean(attributes.getValue("success"));
            Log.info("Update personal message parsed success: " + this.task.success);
        } catch (NumberFormatException e) {
            this.task.success = false;
        }
    }

    final UpdatePersonalMessageTask task;

}
