/*
 * Handles the result of fetching social contacts for the friend finder's current provider. A
 * successful result stores the friends in the activity, sorts them and shows them. An unsuccessful
 * result with data checks whether the activity's provider appears among the returned providers. If
 * it does, a load error is shown; if not, a LoginSocialDialog for that provider opens. A null
 * result or missing data always shows a load error.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.gigya.FriendComparator;
import com.pelvazo.common.gigya.FriendPriorityComparator;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SocialContactsTask;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.FriendListResponse;
import com.pelvazo.lyricplayer.android.common.dialog.LoginSocialDialog;

import java.util.Collections;

final class FriendFinderProvidersTask extends SocialContactsTask {
	final FriendFinderActivity activity;

	FriendFinderProvidersTask(FriendFinderActivity activity, UserSession2 userSession) {
		super(userSession);
		this.activity = activity;
	}

	@Override
	public final void a(Object result2) {
        ApiResult result = (ApiResult) result2;
        if (c()) {
            return;
        }
        if (result != null && result.getData() != null) {
        	if (!result.success) {
        		boolean providerFound = false;
        		for (SocialProvider provider : ((FriendListResponse) result.getData()).getProviders()) {
        			// The loop keeps scanning after a match; providerFound only records whether
        			// any provider value equals providerName.
        			if (activity.providerName.equals(provider.getValue())) {
        				providerFound = true;
        			}
        		}
        		if (providerFound) {
        			activity.showLoadError();
        		} else {
        			// not logged in with this provider yet
        			LoginSocialDialog dialog = new LoginSocialDialog();
        			dialog.setLoginArguments(activity.providerName, null);
        			activity.getDialogManager().showDialog(dialog, activity, 1);
        		}
        	} else {
        		activity.friends = ((FriendListResponse)result.getData()).getFriends();
        		// Collections.sort is stable, so sorting by FriendComparator first and
        		// FriendPriorityComparator second makes priority the main order, with
        		// FriendComparator breaking ties.
        		Collections.sort(activity.friends, new FriendComparator());
        		Collections.sort(activity.friends, new FriendPriorityComparator());
        		activity.showFriends();
        	}
        } else {
        	activity.showLoadError();
        }
	}
}
