/*
 * Pushes the current default language code into the owner's language holder whenever the watched
 * preferences change, reading through the owner rather than the argument.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.preferences.PreferenceListener;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

final class LangPrefListener implements PreferenceListener {
    final MainActivityState owner;

    LangPrefListener(MainActivityState owner) {
        this.owner = owner;
    }

    @Override
    public final void onPreferenceChanged(PreferenceTools preferences) {
        owner.langProperty.updateValue(owner.getLanguage());
    }
}
