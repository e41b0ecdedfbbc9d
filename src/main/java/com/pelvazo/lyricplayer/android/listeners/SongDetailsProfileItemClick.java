/*
 * Opens the profile of a tapped user row in the owner's view pager. The row's view tag must itself
 * be a UserProfile, which is set on the fragment directly. Rows tagged with anything else, or with
 * nothing, are ignored, and position and id are not used.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.pelvazo.common.model.UserProfile;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

final class SongDetailsProfileItemClick implements AdapterView.OnItemClickListener {
    final SongDetailsFragment owner;

    SongDetailsProfileItemClick(final SongDetailsFragment detailsView) {
        this.owner = detailsView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        Object obj = view.getTag();
        if (obj instanceof UserProfile) {
            final UserProfileActivity fragment = new UserProfileActivity();
            fragment.setProfile((UserProfile) obj);
            owner.getViewPagerManager().showFragment(fragment);
        }
    }

}
