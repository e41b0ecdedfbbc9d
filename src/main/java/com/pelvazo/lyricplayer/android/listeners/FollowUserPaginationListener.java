/*
 * Wraps a FollowUserAdapter in a PaginatedAdapter tied to the follow-user list activity. When the
 * pager asks for its loading row, createLoadingView builds a plain TextView showing the loading
 * string. It also hands the current offset to access$2800 as a side effect.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.adapter.PaginatedAdapter;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.FollowUserAdapter;

/** Pagination for the follow user list. */
public final class FollowUserPaginationListener extends PaginatedAdapter {
	private final FollowUserListActivity activity;
	
	public FollowUserPaginationListener(FollowUserListActivity activity, FollowUserAdapter adapter, PaginationInfo info) {
		super(adapter, info);
		this.activity = activity;
	}

	// shows a loading row and starts loading the next page
	@Override
	protected final View createLoadingView(View header, PaginationInfo info) {
		TextView text = new TextView(FollowUserListActivity.access$2100(activity));
		text.setText(R.string.loading);
		// Each creation of the loading view makes this call with the current offset; the header
		// argument is never used.
		FollowUserListActivity.access$2800(activity, info.getOffset());
		return text;
	}

	public final FollowUser findFollowUser(String userId) {
		// The cast assumes the wrapped adapter is a FollowUserAdapter, as passed to the
		// constructor; lookup by user id is delegated to it.
		return ((FollowUserAdapter) getWrappedAdapter()).findUser(userId);
	}
}
