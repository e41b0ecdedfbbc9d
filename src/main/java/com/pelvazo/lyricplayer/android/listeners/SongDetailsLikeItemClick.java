/*
 * Opens the profile of the user behind a tapped like row as a new UserProfileActivity fragment in
 * the owner's view pager. The user comes from the row's view tag, not from the position or id. A
 * tag that is not a Like, null included, makes the tap do nothing.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

final class SongDetailsLikeItemClick implements AdapterView.OnItemClickListener {
    final SongDetailsFragment owner;

    SongDetailsLikeItemClick(SongDetailsFragment detailsView) {
        this.owner = detailsView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        Object obj = view.getTag();
        if (obj instanceof Like) {
            UserProfile profile2 = ((Like) obj).getUserProfile();
            UserProfileActivity fragment = new UserProfileActivity();
            fragment.setProfile(profile2);
            owner.getViewPagerManager().showFragment(fragment);
        }
    }

}
