/*
 * Opens the song history screen through the activity's navigator. It passes the shown profile's
 * uuid and whether that profile is the user's own.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

import com.pelvazo.lyricplayer.android.listeners.SongHistoryActivity;

final class SongHistoryClickListener implements View.OnClickListener {
    final UserProfileHeaderProvider owner;

    SongHistoryClickListener(UserProfileHeaderProvider owner) {
        this.owner=owner;
    }

    @Override
    public final void onClick(View v) {
        final SongHistoryActivity m=new SongHistoryActivity();
        m.setUser(owner.activity.profile.getUuid(), owner.activity.isOwnProfile());
        owner.activity.getNavigator().show(m);
    }
}
