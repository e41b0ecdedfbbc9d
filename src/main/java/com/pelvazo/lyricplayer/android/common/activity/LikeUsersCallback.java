/*
 * Turns a SongboxListResult into list rows of users who liked songs and appends them to the
 * listItems, pagination and adapter that AllLikeUsersActivity shares with this task. For each song
 * item it advances pagination, adds one StandardListItemInfo per Like holding name, user id and
 * profile picture URL, refreshes the adapter and hides the row's loading view. position is the row
 * whose loading view is toggled, or -1 for none. onLoadingFinished is always called at the end,
 * even when the task was cancelled or failed.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.view.View;
import android.widget.BaseAdapter;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.SongboxListResult;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.ListItemKeys;
import com.pelvazo.lyricplayer.android.listeners.songbox.ActiveSongBoxTask;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.ArrayList;

final class LikeUsersCallback extends ActiveSongBoxTask {

	final AllLikeUsersActivity	activity;
	private final int			position;


	LikeUsersCallback(AllLikeUsersActivity a, UserSession2 twapi,
			String cId, int posi) {
		super(twapi, cId);
		activity = a;
		position = posi;
	}


	@Override
	protected void onLoaded(final Object result) {
		final SongboxListResult res = (SongboxListResult) result;
		if (!wasCancelled()) {
			if (hasFailed()) {
				// Only an invalid OAuth token is handled, by saving the screen's view state
				// through MainTabbedActivity; other failures pass silently.
				if (getError() instanceof OAuthTokenInvalidException) {
					Log.verbose("Could not get good oauth creds");
					((MainTabbedActivity) activity.getActivity())
							.getViewStateSaver().saveState(activity);
				}
			} else if(res != null){
				
				// listItems is created once and then appended to, so rows from successive loads
				// accumulate.
				if (activity.listItems == null) {
					activity.listItems = new ArrayList<>(
							res.getItems().size());
				}
				final UserSession2 twapi = ((MainTabbedActivity)activity.getActivity()).getTwapiClient();
				
				for (SongboxListItemInfo song : res.getItems()) {
					// Pagination moves one page per song item, not per response. Example: with
					// page size 20, a song with 20 likes sets hasMore true, and a song with 7
					// likes sets it false.
					activity.pagination = activity.pagination.nextPage();
					// a full page of likes means more may follow
					activity.pagination.setHasMore(activity.pagination.getPageSize() <= song.getLikes()
								.size());
					
					for (Like like : song.getLikes()) {
						StandardListItemInfo listItem = new StandardListItemInfo();
						String imgUrl = twapi.getProfilePicUrl(like.getUserId(), null);
						listItem.getTexts().put(android.R.id.title, like.getUserName());
						listItem.getData().put(ListItemKeys.USER_ID, like.getUserId());
						listItem.getData().put(ListItemKeys.IMAGE_URL, imgUrl);
						Log.debug("AllLikeUsersActivity: Added "+like);
						activity.listItems.add(listItem);
					}
					((BaseAdapter) activity.getItemsAdapter()).notifyDataSetChanged();
					if (position != -1) {
						activity.getLoadingView(position)
								.setVisibility(View.INVISIBLE);
					}
					activity.setListItems(activity.listItems);
				}
			}
		}
		activity.onLoadingFinished();
	}


	@Override
	public void showProgress() {
		if (position != -1) {
			activity.getLoadingView(position).setVisibility(View.VISIBLE);
		}
	}
}
