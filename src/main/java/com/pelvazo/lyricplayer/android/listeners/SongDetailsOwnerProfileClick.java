/*
 * Opens the profile of the user who posted the fragment's item in its view pager. owner.item is
 * read at click time and must already be loaded.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

final class SongDetailsOwnerProfileClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsOwnerProfileClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        UserProfileActivity fragment = new UserProfileActivity();
        fragment.setUserId(owner.item.getUserInfo().getUserId());
        owner.getViewPagerManager().showFragment(fragment);
    }
}
