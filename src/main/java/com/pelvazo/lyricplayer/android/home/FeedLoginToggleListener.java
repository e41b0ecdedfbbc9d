/*
 * Keeps a toggle unchecked unless the user is logged in, and forwards the resulting state to the
 * owning dashboard fragment.
 */
package com.pelvazo.lyricplayer.android.home;

import android.widget.CompoundButton;

/* package */final class FeedLoginToggleListener implements CompoundButton.OnCheckedChangeListener {

    final DashboardFragmentBase owner;

    FeedLoginToggleListener(DashboardFragmentBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked2) {
        // A check while logged out is forced back to false before the owner sees it.
        boolean isChecked = isChecked2 && owner.activity.getAccountInfo().isLoggedIn();
        buttonView.setChecked(isChecked);
        owner.onFriendsOnlyToggled(buttonView, isChecked);
    }
}
