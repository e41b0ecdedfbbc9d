/*
 * Click handler for the like button in AllLikeUsersActivity rows. It reads the user id and LIKED
 * flag from the row's StandardListItemInfo tag and starts a LikeToggleTask for the current user.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.view.View;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.ListItemKeys;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

final class LikeButtonClickListener implements View.OnClickListener { 
		
	final AllLikeUsersActivity activity;
	
	LikeButtonClickListener(final AllLikeUsersActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {                                     
		// The button's tag must be the row's StandardListItemInfo.
		final StandardListItemInfo info = (StandardListItemInfo) v.getTag();

		final String userId = (String) info.getData().get(ListItemKeys.USER_ID);
		final Boolean isMe = (Boolean) info.getData().get(ListItemKeys.LIKED);					                 

		// Both the user id and the LIKED flag must be present for a task to start.
		if (StringUtils.isNotEmpty(userId) && isMe != null) {
			// The button stays disabled until LikeToggleTask.onPostExecute enables it again.
			v.setEnabled(false); 
			// action is 1 when LIKED is false and 2 when it is true. The original flag also goes
			// to the task, so the task can store its negation.
			new LikeToggleTask(this, this.activity.getActivity(),
					((MainTabbedActivity) this.activity.getActivity()).getTwapiClient(),
					!isMe ? 1 : 2,
					this.activity.currentUser.getUsername(), userId, v, info,
					isMe).execute(new Void[0]);
		}
	}
}
