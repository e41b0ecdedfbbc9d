/*
 * Watches preference changes for the backlight controller. It rereads the keep-screen-on setting
 * from the activity's preference tools rather than from the passed object, then stores it on the
 * owner and schedules an update.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.preferences.PreferenceListener;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

final class PreferenceChangeListener implements PreferenceListener {

    final BacklightController owner;

    PreferenceChangeListener(BacklightController owner) {
        this.owner = owner;
    }

    @Override
    public void onPreferenceChanged(PreferenceTools preferences) {
        boolean newKeepOnPreference = owner.activity.getPreferenceTools().isKeepScreenOnInPlayer();
        // Only if the preference has changed do we need to update the backlight
        if (owner.keepOnPreference != newKeepOnPreference) {
            owner.keepOnPreference = newKeepOnPreference;
            owner.scheduleUpdate();
        }
    }

}
