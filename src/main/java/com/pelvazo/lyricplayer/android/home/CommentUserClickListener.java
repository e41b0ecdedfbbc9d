/*
 * Opens the profile of the user stored as a CommentUser tag on the clicked view, through the
 * dashboard fragment's navigator; other tags are ignored.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

final class CommentUserClickListener implements View.OnClickListener {

    final DashboardFragment fragment;

    CommentUserClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() instanceof CommentUser) {
            CommentUser user = (CommentUser) v.getTag();
            // A new UserProfileActivity is built for each click and given only the user id.
            UserProfileActivity activity = new UserProfileActivity();
            activity.setUserId(user.getUserId());
            fragment.getNavigator().show(activity);
        }
    }
}
