/*
 * Opens a user profile when a view is clicked. The clicked view's tag must hold a UserId, since it
 * is cast directly to that type.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.view.View;

import com.pelvazo.common.model.UserId;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

  final class UserClickListener implements View.OnClickListener {
    final NewsActivity activity;

	UserClickListener(NewsActivity a) { this.activity = a; }

	@Override
	public void onClick(View v) {
        UserId user = (UserId) v.getTag();
        UserProfileActivity profile = new UserProfileActivity();
        profile.setUserId(user);
        activity.getViewPagerManager().showFragment(profile);
    }
}
