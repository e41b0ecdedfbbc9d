/*
 * Opens the poster's profile, taken from owner.item's user info at click time, as a new
 * UserProfileActivity in the owner's view pager. owner.item must be loaded before a click.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.model.UserId;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

final class SongDetailsUserProfileClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsUserProfileClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        UserId userId = owner.item.getUserInfo().getUserId();
        UserProfileActivity fragment = new UserProfileActivity();
        fragment.setUserId(userId);
        owner.getViewPagerManager().showFragment(fragment);
    }
}
