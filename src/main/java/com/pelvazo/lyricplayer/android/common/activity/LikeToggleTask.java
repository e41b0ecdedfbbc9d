/*
 * Runs a like or unlike request for one user row on top of UserActionTask. When it finishes, it
 * re-enables the row's button. On success it flips the row's LIKED flag and redraws the list; on
 * failure it shows a toast.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.ListItemKeys;
import com.pelvazo.lyricplayer.android.listeners.UserActionTask;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

final class LikeToggleTask extends UserActionTask {
	/**
	 * Reaches the AllLikeUsersActivity through parentListener.activity, for redrawing the list and
	 * reading string resources.
	 */
	final LikeButtonClickListener parentListener;
	
	private final View itemView;
	private final StandardListItemInfo itemInfo;		
	/**
	 * LIKED as it was when the button was tapped.
	 */
	private final Boolean liked;
	
	LikeToggleTask(final LikeButtonClickListener parentListener, final Context context, final UserSession2 us, final int action, 
			final String username, final String userIdParAlt, final View view,
			final StandardListItemInfo info,
			final Boolean liked) {
		super(context, us, action, username, userIdParAlt);
		
		this.parentListener = parentListener;
		this.itemView = view;
		this.itemInfo = info;
		this.liked = liked;
	}

	@Override
	public final void onPostExecute(final Object result) {
		final ApiStdResult res = (ApiStdResult) result;

		// The button is re-enabled on both success and failure.
		this.itemView.setEnabled(true);
				
		if (res.success) {
			// Stores the negation of the tapped state, so liked true becomes false and false
			// becomes true.
			itemInfo.getData().put(ListItemKeys.LIKED, !this.liked ? true : false);
			
			// Trivially update the UI.
			this.parentListener.activity.getListView().invalidateViews();
		} else {
			// Error code 3102 shows the max_muses string; any other error shows the server's
			// message text.
			if (res.errorCode == 3102) {
				Toast.makeText(getContext(), this.parentListener.activity.getString(R.string.max_muses), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), res.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
