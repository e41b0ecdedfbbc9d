/*
 * Pushes the current login name into the owner's login holder whenever the watched preferences
 * change, reading through the owner rather than the passed PreferenceTools.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.preferences.PreferenceListener;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

final class LoginPrefListener implements PreferenceListener {
    final MainActivityState owner;

    LoginPrefListener(MainActivityState owner) {
        this.owner = owner;
    }

    @Override
    public final void onPreferenceChanged(PreferenceTools preferences) {
        owner.loginProperty.updateValue(owner.getLoginName());
    }
}
