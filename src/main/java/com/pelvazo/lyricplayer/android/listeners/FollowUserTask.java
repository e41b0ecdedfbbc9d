/*
 * Follow or unfollow request started from a DialogFollowUser. The constructor passes type 1 when
 * the dialog's startFollow is set and 2 otherwise, targeting the dialog's otherUser. onResult
 * hands the result to DialogFollowUser.handleFollowResult unless the task was stopped or
 * fetchResult has cleared the dialog reference.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.twapi.ApiStdResult;

final class FollowUserTask extends UserActionTask {
	// The results dialog
	private DialogFollowUser dialog;

	@Override
	protected final void onResult(Object result) {
		final ApiStdResult followResult = (ApiStdResult) result;

		if (!isStopped()) {
			if (dialog == null) {
				return;
			}

			// Process the follow result
			DialogFollowUser.handleFollowResult(dialog, followResult);
		}
	}

	public FollowUserTask(DialogFollowUser container) {
		super(DialogFollowUser.getContext(container), DialogFollowUser
				.getMainActivity(container).getTwapiClient(),
				container.startFollow ? 1
						: 2, container.getAccount().getUserToken(),
				container.otherUser
						.getId());
		dialog = container;
	}

	public final void fetchResult() {
		dialog = null;
	}
}
