/*
 * Maps a songbox item's comments onto list positions, where position 0 is always the song header
 * row built by the ViewFactory. Without an initial comment, one extra slot is counted and position
 * n shows comments[n-1]. With an initial comment, position n shows comments[n], so comments[0] has
 * no row of its own. For example, 3 comments without an initial one give 4 rows and position 1
 * shows comments[0]. With an initial one they give 3 rows and position 1 shows comments[1].
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.util.ArrayList;

final class SongDetailsCommentAdapter extends BaseAdapter {

    private ViewFactory factory;
	private SongboxListItemInfo item;
	private ArrayList<Comment> comments;

    public SongDetailsCommentAdapter(SongboxListItemInfo model, ViewFactory factory) {

		this.item = model;
		// Taken once here. getCount() and getItem() always read this same list object.
		this.comments = this.item.getComments();

		this.factory = factory;
    }

	@Override
	public final int getCount() {
		int count = this.comments.size();
		if (this.item.hasInitialComment() == false) {
			count++;
		}

		return count;
	}

	@Override
	public final Object getItem(int position) {
		// The header position returns null, and so does any position outside the rows.
		if (position <= 0 || position >= getCount()) {
			return null;
		}

		final int dataPosition = position
				- (this.item.hasInitialComment() ? 0 : 1);
		return this.comments.get(dataPosition);
	}

	@Override
	public final long getItemId(int position) {
		return position + 1;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int pos) {
		// The header is type 1 and comments are type 0, so the list never recycles a header view
		// into a comment row.
		return (pos == 0) ? 1 : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return this.factory.createView(convertView, parent);
		}
		return this.factory.createCommentView((Comment) getItem(position),
				convertView, parent);
	}
}
