/*
 * Builds rows for SongDetailsCommentAdapter. createView gives the song header row from
 * active_songbox_list_item_2, and createCommentView gives comment rows from
 * comment_list_item_container. Both reuse convertView when one is passed. The fragment binds every
 * row: the header through initDetailsView and initSharedPicView, and comments through bindComment.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.lyricplayer.R;

final class SongDetailsListFactory implements ViewFactory {
    final SongDetailsFragment owner;

    SongDetailsListFactory(final SongDetailsFragment detailsView) {
        this.owner = detailsView;
    }

    @Override
    public final View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = owner.getLayoutInflater(null).inflate(
                    R.layout.active_songbox_list_item_2, parent, false);
        }

        // reinitialize the view, which may be a recycled one
        SongDetailsFragment.initDetailsView(owner, convertView);
        SongDetailsFragment.initSharedPicView(owner, convertView);
        
        return convertView;
    }

    @Override
    public final View createCommentView(Comment item, View view,
            ViewGroup parent) {
        if (view == null) {
            // Inflated with attachToRoot false, because the list attaches the returned view
            // itself.
            view = owner.getLayoutInflater(null).inflate(
                    R.layout.comment_list_item_container, parent, false);
        }

        SongDetailsFragment.bindComment(owner, view, item);
        return view;
    }
}
