/*
 * Opens the muses screen through the activity's navigator. The shown profile is passed in only
 * when it belongs to another user; for the user's own profile no other user is set.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

import com.pelvazo.lyricplayer.android.listeners.MusesActivity;

final class MusesClickListener implements View.OnClickListener {
    final UserProfileHeaderProvider owner;

    MusesClickListener(UserProfileHeaderProvider owner) {
        this.owner=owner;
    }

    @Override
    public final void onClick(View v) {
        final MusesActivity m=new MusesActivity();
        if (!owner.activity.isOwnProfile()) {
            m.setOtherUser(owner.activity.profile);
        }
        owner.activity.getNavigator().show(m);
    }
}
