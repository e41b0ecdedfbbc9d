/*
 * Runs follow, unfollow and invite requests for friend-finder friends one at a time.
 * toggleInvitation gives a friend a pending status and starts a request when none is active; the
 * friend field holds the friend whose request is running. Each finishing task calls
 * resetInvitations, which clears the active request. If told to continue, it starts on the first
 * friend in the activity's list still holding a pending status. cancelPending cancels both tasks
 * and reverts all pending statuses.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.request.InviteFriendsRequest;
import com.pelvazo.common.twapi.task.SendInviteTask;

final class FriendInvitationController {
	final FriendFinderActivity activity;

	private SendInviteTask inviteTask;
	private UserActionTask followTask;
	/**
	 * Friend whose request is running; null means idle, which toggleInvitation checks before
	 * starting a request right away.
	 */
	Friend friend;

	private FriendInvitationController(FriendFinderActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte marker is ignored; this constructor only delegates to the private one.
	 */
	FriendInvitationController(FriendFinderActivity activity, byte marker) {
		this(activity);
	}
	
	public final void cancelPending(boolean refreshList) {
		if(followTask != null) {
			followTask.cancelTask();
			followTask = null;
		}
		if(inviteTask != null) {
			inviteTask.cancelTask();
			inviteTask = null;
		}
		
		// Passing continueRun false reverts every pending status, so cancelled friends go back to
		// NOT_INVITED.
		resetInvitations(false, refreshList);
	}
	
	public final boolean toggleInvitation(Friend friend) {
		if(friend == null) {
			return false;
		}
		
		final Friend.InvitationStatus oldStatus = friend.getInvitationStatus();
		Friend.InvitationStatus newStatus = oldStatus;
		boolean updateFriend = false;
		// Registered friends get a follow or unfollow status based on their current follow state.
		// Unregistered ones get INVITING, and ERROR is retried too. Any other status, such as an
		// already INVITED friend, leaves the friend unchanged and returns false.
		if(friend.isRegistered()) {
			if(oldStatus == Friend.InvitationStatus.NOT_INVITED) {
				if(friend.isFollowed()) {
					newStatus = Friend.InvitationStatus.FOLLOW_TO_UNFOLLOW;
				} else {
					newStatus = Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW;
				}
				updateFriend = true;
			}
		} else {
			if(oldStatus == Friend.InvitationStatus.NOT_INVITED || oldStatus == Friend.InvitationStatus.ERROR) {
                newStatus = Friend.InvitationStatus.INVITING;
				updateFriend = true;
			}
		}
		
		if(updateFriend) {
			friend.setInvitationStatus(newStatus);
			refreshFriendList();
			// While another request runs, the friend only keeps its pending status and waits for
			// resetInvitations to pick it up.
			if(this.friend == null) {
				startStatusAction(friend);
			}
		}
		return updateFriend;
	}
	
	private void startStatusAction(Friend friend) {
		this.friend = friend;
		final Friend.InvitationStatus status = this.friend.getInvitationStatus();
		switch(status) {
		case FOLLOW_TO_UNFOLLOW:
		case UNFOLLOW_TO_FOLLOW:
			if(status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW) {
				activity.trackEvent("follow_" + activity.providerName);
			}
			
			final UserSession2 session = FriendFinderActivity.access$2400(activity).getUserSession();
			// 1 for UNFOLLOW_TO_FOLLOW, otherwise 2; FollowRequestTask marks the friend as
			// followed only when the type is 1.
			final int action = status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW
				? 1 : 2;
			final String userId = FriendFinderActivity.access$2400(activity).getCurrentUser().getId();
			final String followerId = this.friend.getUserId();
			followTask = new FollowRequestTask(
				this, FriendFinderActivity.access$2100(activity), session, 
				action, userId, followerId);
			followTask.start(new Void[0]);
			break;
		case INVITING:
			activity.trackEvent("invite_" + activity.providerName);
			inviteTask = new FriendInviteTask(
				this, 
				FriendFinderActivity.access$2400(activity).getUserSession());
			InviteFriendsRequest inviteFriendsReqIrr = new InviteFriendsRequest(
				FriendFinderActivity.access$2400(activity).getUserSession(), 
				SocialProvider.fromValue(activity.providerName),
				this.friend);
			inviteTask.sendInvite(new InviteFriendsRequest[]{ inviteFriendsReqIrr });
			break;
		}
	}
	
	// Resets the state of the invitation controller.  It can be called
	// with different params to complete, cancel or restart
	// a previous request.
	//
	// continueRun = true means that the task may continue in case
	//                     there are followup invitation tasks
	//
	// refreshList = true if the task should refresh the view
	final void resetInvitations(boolean continueRun, boolean refreshList) {
		Friend followupFriend = null;
		// Without continuation, every pending status is reverted to NOT_INVITED, while INVITED,
		// ERROR and plain NOT_INVITED stay as they are.
		if(!continueRun) {
			for(Friend currentFriend : activity.friends) {
				Friend.InvitationStatus status = currentFriend.getInvitationStatus();
				if(currentFriend.isRegistered()) {
					if(status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW 
						|| status == Friend.InvitationStatus.FOLLOW_TO_UNFOLLOW) {
							status = Friend.InvitationStatus.NOT_INVITED;
					}					
				} else {
					if(status == Friend.InvitationStatus.INVITING) {
						status = Friend.InvitationStatus.NOT_INVITED;
					}
				}
				currentFriend.setInvitationStatus(status);
			}
		}
		
		// Clearing the active request before the scan below lets startStatusAction set up the next
		// one.
		friend = null;
		followTask = null;
		inviteTask = null;
		if(refreshList) {
			refreshFriendList();
		}
		
		// A task that passes false here drops the whole queue, because every pending status was
		// already reverted above.
		if(continueRun) {
			// Example: while idle, A (INVITING) is toggled and then B (UNFOLLOW_TO_FOLLOW). A's
			// invite starts and B waits. When A succeeds, A is INVITED, so this scan finds B first
			// and starts its follow.
			for(Friend currentFriend : activity.friends) {
				Friend.InvitationStatus status = currentFriend.getInvitationStatus();
				if(currentFriend.isRegistered()) {
					if(status == Friend.InvitationStatus.UNFOLLOW_TO_FOLLOW
						|| status == Friend.InvitationStatus.FOLLOW_TO_UNFOLLOW) {
						followupFriend = currentFriend;
						break;
					}
				} else {
					if(status == Friend.InvitationStatus.INVITING) {
						followupFriend = currentFriend;
						break;
					}
				}
			}
			
			if(followupFriend != null) {
				startStatusAction(followupFriend);
			}
		}
	}
	
	private void refreshFriendList() {
		// invalidateViews redraws the rows so they show the changed statuses.
		activity.getFriendListView().invalidateViews();
	}
	
}
