/*
 * Opens the fans screen through the activity's navigator. The shown profile is passed in only when
 * it belongs to another user; for the user's own profile no other user is set.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

import com.pelvazo.lyricplayer.android.listeners.FansActivity;

final class FansClickListener implements View.OnClickListener {
    final UserProfileHeaderProvider owner;

    FansClickListener(UserProfileHeaderProvider owner) {
        this.owner=owner;
    }

    @Override
    public final void onClick(View v) {
        final FansActivity f=new FansActivity();
        if (!owner.activity.isOwnProfile()) {
            f.setOtherUserInfo(owner.activity.profile);
        }
        owner.activity.getNavigator().show(f);
    }
}
