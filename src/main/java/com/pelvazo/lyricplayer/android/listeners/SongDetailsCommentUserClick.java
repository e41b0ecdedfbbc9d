/*
 * Opens the profile of one comment's author in the owner's view pager. The UserId is built from
 * the network and id value stored on the comment captured at construction, so each instance serves
 * exactly one comment.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;

final class SongDetailsCommentUserClick implements View.OnClickListener {
    private final Comment comment;
    final SongDetailsFragment owner;

    SongDetailsCommentUserClick(final SongDetailsFragment detailsView,
            final Comment comment) {
        this.owner = detailsView;
        this.comment = comment;
    }

    @Override
    public final void onClick(View v) {
        UserProfileActivity fragment = new UserProfileActivity();
        fragment.setUserId(new UserId(comment.getUserNetwork(), comment.getUserIdValue()));
        owner.getViewPagerManager().showFragment(fragment);
    }
}
