/*
 * Handles follow clicks and user-row clicks from the follow-user list. A follow click wraps the
 * user in a ListenerProfileInfo. With a logged-in session, it disables the clicked view and passes
 * the profile to access$3100. Otherwise it stores the profile in the activity's pendingProfile and
 * asks the login manager for a login.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.lyricplayer.android.adapters.FollowUserActionListener;

final class FollowUserItemListener implements FollowUserActionListener {
	private final FollowUserListActivity activity;
	
	FollowUserItemListener(FollowUserListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onFollowClicked(View view, FollowUser user) {
        ListenerProfileInfo info = new ListenerProfileInfo(user);
        if (activity.getUserSession().isLoggedIn()) {
            // Disabling the view stops further clicks on it; nothing in this class enables it
            // again.
            view.setEnabled(false);
            FollowUserListActivity.access$3100(activity, info);
          } else {
            // remember the profile until the user has logged in
            activity.pendingProfile = info;
            FollowUserListActivity.access$2600(activity).getLoginManager().requestLogin(activity);
          }
    }

    @Override
    public final void onUserClicked(FollowUser user) {
        // Row clicks go straight to onUserSelected, whatever the login state.
        activity.onUserSelected(user);
    }
}
