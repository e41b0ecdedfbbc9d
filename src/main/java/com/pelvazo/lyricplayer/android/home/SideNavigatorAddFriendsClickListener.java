/*
 * Handles the add-friends entry. Logged-in users go straight to adding friends. For everyone else,
 * an AfterLoginAddFriends state is saved as pending through the main activity's view-state saver.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.lyricplayer.android.activity.AfterLoginAddFriends;

final class SideNavigatorAddFriendsClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorAddFriendsClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.fragment.getHelper().isLoggedIn()) {
            SideNavigatorFragment.addFriends(this.fragment);
        } else {
            SideNavigatorFragment.getMainActivity(this.fragment).getViewStateSaver().savePendingState(null, new AfterLoginAddFriends());
        }
        // Outside the if, so the navigator closes on both branches.
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
