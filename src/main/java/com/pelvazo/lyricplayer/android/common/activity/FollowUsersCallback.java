/*
 * Receives the result of a FollowUsersTask and hands a loaded, non-empty FollowUserList to the
 * owning AllLikeUsersActivity through onUsersLoaded. Cancelled tasks are ignored, empty lists are
 * dropped without notice, and a missing result is only logged.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.ServiceContext;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.listeners.FollowUsersTask;

final class FollowUsersCallback extends FollowUsersTask {

	final AllLikeUsersActivity	activity;


	FollowUsersCallback(AllLikeUsersActivity a, UserSession2 twapi,
			ServiceContext services, String cid, ListenersTool.FollowUserType fType, PaginationInfo pInfo) {
		super(twapi, services, cid, fType, pInfo);
		activity = a;
	}


	@Override
	public void onLoaded(Object result) {
		@SuppressWarnings("unchecked")
		final TaskResult<FollowUserList> res = (TaskResult<FollowUserList>) result;
		// After cancellation the result is dropped entirely, and even errors are not logged.
		if (!wasCancelled()) {
			if (res != null && res.result != null) {
				if (!res.result.isEmpty()) {
					activity.onUsersLoaded(res.result);
				}
			} else {
				// res may itself be null here, so the throwable passed to the log is null in that
				// case.
				Log.verboseWithThrowable(
						"Error while trying to retrieve user's muses",
						(res != null) ? res.error : null);
			}
		}
	}
}
