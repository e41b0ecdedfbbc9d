/*
 * Completes a follow or unfollow started by FriendInvitationController. On success it marks the
 * controller's current friend as followed when the type is 1, and unfollowed otherwise. On failure
 * it logs and shows a toast. Either way it then calls resetInvitations with the list refreshed,
 * and moves on to queued friends only after a success.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.R;

final class FollowRequestTask extends UserActionTask {
	final FriendInvitationController controller;

	FollowRequestTask(FriendInvitationController controller, Context context, UserSession2 session, int action, String userId, String followToId) {
		super(context, session, action, userId, followToId);
		this.controller = controller;
	}

	@Override
	protected final void a(Object apiStd) {
        boolean updated = false;
        ApiStdResult stdResults = (ApiStdResult) apiStd;
        // When c() is true nothing else runs, including resetInvitations.
        if (c()) {
            return;
        }
        if (stdResults.success) {
        	updated = true;
        	Friend friend = controller.friend;
        	boolean followTo = type == 1;
        	friend.setFollowed(followTo);
        } else {
            Log.info("AbsFriendFinderActivity::start::mTaskFollow::onResults: failed [" + stdResults.message + "]");
            // Error code 3102 shows the max_muses string; every other failure shows the server's
            // message.
            if (stdResults.errorCode == 3102) {
              // too many muses
              Toast.makeText(getContext(), R.string.max_muses, Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getContext(), stdResults.message, Toast.LENGTH_LONG).show();
            }
        }
        // With updated false all pending statuses are reverted, so a failed follow also drops any
        // queued friends.
        controller.resetInvitations(updated, true);
    }
}
