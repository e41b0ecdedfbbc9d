/*
 * Click listener that reads the Friend from the clicked view's tag. With the Facebook provider, an
 * unregistered friend opens FacebookInviteActivity, with the friend's Facebook id under the
 * friend_id extra. Every other case passes the friend to access$2900.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.lyricplayer.android.activity.FacebookInviteActivity;

// Click listener for friend rows in the friend finder
final class FriendInviteClickListener implements View.OnClickListener {
	final FriendFinderActivity activity;

	FriendInviteClickListener(FriendFinderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        // The view's tag must hold a Friend, or the cast throws.
        Friend friend = (Friend)v.getTag();
        // The provider check comes first, so on other providers the friend goes to access$2900
        // without isRegistered being read.
        if (SocialProvider.FACEBOOK.getValue().equals(activity.providerName) && !friend.isRegistered()) {
            String friendId = friend.getIdentity(SocialProvider.FACEBOOK).getId();
            Bundle bundle = new Bundle();
            bundle.putString("friend_id", friendId);
            Intent intent = new Intent(FriendFinderActivity.access$2100(activity), com.pelvazo.lyricplayer.android.activity.FacebookInviteActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        } else {
        	FriendFinderActivity.access$2900(activity, friend);
        	return;
        }
	}
}
