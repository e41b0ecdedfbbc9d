/*
 * Pushes the current rewards participation flag into the owner's rewards holder whenever the
 * watched preferences change, reading through the owner rather than the argument.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.preferences.PreferenceListener;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

final class RewardsPrefListener implements PreferenceListener {
    final MainActivityState owner;

    RewardsPrefListener(MainActivityState owner) {
        this.owner = owner;
    }

    @Override
    public final void onPreferenceChanged(PreferenceTools preferences) {
        owner.rewardsProperty.updateValue(owner.isRewardsParticipating());
    }
}
