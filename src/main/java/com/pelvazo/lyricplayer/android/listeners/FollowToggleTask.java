/*
 * Follow or unfollow request for one row of the user search list. onTaskStart shows the row's
 * progress indicator. onResult treats type 1 as follow and anything else as unfollow, and reports
 * the outcome with a toast or dialog. On success it marks the row's result and the profile as following
 * or not, switches the button caption to the opposite action and hides the progress indicator.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.dialog.ButtonLabelDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.views.EmailSearchItemView;
import com.pelvazo.lyricplayer.R;

final class FollowToggleTask extends UserActionTask {
	private EmailSearchItemView itemView;

	private ListenerProfileInfo profile;

	@Override
	protected final void onResult(Object result) {
		final ApiStdResult followResult = (ApiStdResult) result;

		final EmailSearchResult item = itemView.getData();
		// type holds the value passed as aType; only 1 means follow here.
		final boolean startFollow = 1 == type;

		final String newBtnCaption;
		if (startFollow) {
			processFollowResult(getContext(), followResult, profile);
			newBtnCaption = getContext()
					.getString(R.string.listeners_btn_unfollow);
		} else {
			processUnfollowResult(getContext(), followResult, profile);
			newBtnCaption = getContext().getString(
					R.string.listeners_btn_follow);
		}

		if (followResult.success) {
			// Update the item
			item.setFollowing(startFollow);
			// The item and profile take the requested state only when followResult reports success.
			profile.setFollowing(startFollow);

			// Update the button
			itemView.setButtonCaption(newBtnCaption);
		}
		itemView.hideProgress();
	}

	public FollowToggleTask(Context context,
			UserSession2 userSession2, int aType,
			String userToken, ListenerProfileInfo aProfile,
			EmailSearchItemView aItemView) {
		// The request targets the profile's user id. The profile and row view are kept so onResult
		// can update them.
		super(context, userSession2, aType, userToken, aProfile.getUserId());
		profile = aProfile;
		itemView = aItemView;
	}

	@Override
	protected final void onTaskStart() {
		// Pairs with hideProgress at the end of onResult.
		itemView.showProgress();
	}

	/**
	 * A non-null result is required, since its success field is read directly.
	 */
	private static void processFollowResult(Context context,
			ApiStdResult addUserResults,
			ListenerProfileInfo profile) {
		// On failure, errorCode 3102 gets a long toast with the max_muses string, and any other
		// error gets a message dialog with the communications error. Both are logged with the
		// server message. On success, a long toast names the followed user.
		if (!addUserResults.success) {
			if (addUserResults.errorCode == 3102) {
				Toast.makeText(context, R.string.max_muses,
						Toast.LENGTH_LONG).show();
			} else {
				final MessageDialog errDialog = new MessageDialog(context);
				ButtonLabelDialog.show(errDialog, context
						.getString(R.string.communications_error), null);
			}
			Log.verbose("Could not follow user " + profile.getUserId() + " err "
					+ addUserResults.message);
		} else {
			Toast.makeText(
					context,
					context.getString(R.string.you_following_user,
							profile.getName()),
					Toast.LENGTH_LONG).show();
		}
	}

	private static void processUnfollowResult(Context context,
			ApiStdResult removeUserResults,
			ListenerProfileInfo profile) {
		// An unfollow failure is only logged and shows the user nothing. Success shows a long
		// toast naming the user.
		if (!removeUserResults.success) {
			Log.verbose("Could not unfollow user " + profile.getUserId()
					+ " err " + removeUserResults.message);
		} else {
			Toast.makeText(
					context,
					context.getString(R.string.you_not_following_user,
							profile.getName()), Toast.LENGTH_LONG).show();
		}
	}
}
