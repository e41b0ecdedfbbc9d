/*
 * Completes an invite sent by FriendInvitationController and updates the controller's current
 * friend. There are three outcomes. An error from getError is only logged. A failed API result
 * marks the friend ERROR. A success records analytics, logs the invite when a key and value exist,
 * marks the friend INVITED and tracks a ObveFen action.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.task.SendInviteTask;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;

// Sends the invitation to a friend and updates its invitation status
final class FriendInviteTask extends SendInviteTask {
	final FriendInvitationController controller;
	
	FriendInviteTask(FriendInvitationController controller, UserSession2 session) {
		super(session);
		this.controller = controller;
	}

	@Override
	protected final void a(Object stdResult) {
        ApiStdResult apiStdResult = (ApiStdResult)stdResult;
        if(c()) {
        	return;
        }
        
        boolean updated = false;
        // On this path updated stays false, so resetInvitations reverts every pending status,
        // including this friend's INVITING, and the queue stops.
        if(getError() != null) {
            Log.verboseWithThrowable(
            	"AbsFriendFinderActivity::start::mTaskInvite::onPostExecute: failed", 
                getError());
        } else if(!apiStdResult.success) {
        	Log.info(
            	"AbsFriendFinderActivity::start::mTaskInvite::onPostExecute: failed code=" 
				+ apiStdResult.errorCode + "[" + apiStdResult.message + "]");
    		// ERROR lets toggleInvitation retry this friend later, and because updated is true the
    		// queue still continues.
    		controller.friend.setInvitationStatus(Friend.InvitationStatus.ERROR);
    		updated = true;
        } else {
            PelvaZoAnalytics ga = FriendFinderActivity.access$2400(controller.activity).getAnalytics();
            ga.trackKissEvent("Invite sent");
            ga.setCustomMetric(2, 2L);
            
            // The invite logger is called only when both the key and the value on the activity are
            // non-empty.
            if (StringUtils.isNotEmpty(controller.activity.inviteLogKey)
                    && StringUtils.isNotEmpty(controller.activity.inviteLogValue)) {
            	FriendFinderActivity.access$2400(controller.activity).getInviteLogger().logInvite(controller.activity.inviteLogKey, controller.activity.inviteLogValue);
            }
            
            controller.friend.setInvitationStatus(Friend.InvitationStatus.INVITED);
            FriendFinderActivity.access$2400(controller.activity).trackObveFenAction(ObveFenAction.COMMUNITY_FRIENDS_INVITE);
            updated = true;
        }
        // After a success or a failed API result, the controller moves on to the next pending
        // friend.
        controller.resetInvitations(updated, true);
    }
}
