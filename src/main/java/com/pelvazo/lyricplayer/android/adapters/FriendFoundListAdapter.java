/*
 * Binds rows of found users on top of the base list adapter's row, adding a follow control and an
 * avatar read from each item's base-info map. Follow status drives the control: null shows a
 * progress indicator, true shows Unfollow, false shows Follow. Both row and button are tagged with
 * the item so the listener from setFollowButtonListner can identify it. The signed-in user's own
 * row, or every row after setShowFollowButtons(false), shows neither button nor progress.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

/**
 * An adapter for the list of found friends. It shows avatar, name, and a follow button
 *
 */
public class FriendFoundListAdapter extends StandardListAdapter {

	/**
	 * Keys into each item's base-info map: the user's uuid, compared with the signed-in user's,
	 * and the avatar URL.
	 */
	public static String KEY_UUID = "user_uuid";
	public static String KEY_AVATAR = "user_avatar";

	/** Indicates whether the user follows the uuid or not. Null if unknown */
	public static String KEY_FOLLOW_STATUS = "follow_status";

	private RemoteImageLoader mImageLoader;

	private View.OnClickListener mFollowBtnListener;

	private PelvaZoProtocol mProtocol;

	private boolean mShowFollowButtons = true;

	public FriendFoundListAdapter(Activity ctx, RemoteImageLoader loader, List<? extends IBaseInfo> items, PelvaZoProtocol protocol) {
		super(ctx, items);
		mImageLoader = loader;
		mProtocol = protocol;
	}

	public void setFollowButtonListner(View.OnClickListener lis) {
		mFollowBtnListener = lis;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.friend_finder_item;
	}

	public void setShowFollowButtons(boolean show) {
		mShowFollowButtons = show;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = super.getView(pos, convertView, parent);

		StandardListItemInfo user = (StandardListItemInfo)getItem(pos);
		view.setTag(user);

		Button followButton = (Button) view.findViewById(R.id.invite);
		View inviteProgress = view.findViewById(R.id.invite_progress);

		// The follow logic is skipped if the row layout lacks either view.
		if (followButton != null
				&& inviteProgress != null) {

			if (mShowFollowButtons) {
				// A missing entry reads as null, which counts as unknown status.
				Boolean isFollowing = (Boolean) user.getBaseInfo().get(KEY_FOLLOW_STATUS);
				followButton.setTag(user);
				ViewUtil.setOnClickListener(followButton, mFollowBtnListener);

				if (isFollowing == null) {
					inviteProgress.setVisibility(View.VISIBLE);
					followButton.setVisibility(View.GONE);
				} else {
					inviteProgress.setVisibility(View.GONE);
					followButton.setVisibility(View.VISIBLE);
					if (isFollowing.booleanValue())
						followButton.setText(R.string.listeners_btn_unfollow);
					else
						followButton.setText(R.string.listeners_btn_follow);
				}

				/* Hide follow/unfollow button for your user */
				PelvaZoUser twUser = mProtocol.getUser();
				// Runs after the status branch so it overrides it for the signed-in user's own
				// row.
				if (twUser != null
						&& twUser.getUuid() != null
						&& user.getBaseInfo() != null
						&& twUser.getUuid().equals(user.getBaseInfo().get(KEY_UUID))) {
					followButton.setVisibility(View.GONE);
					inviteProgress.setVisibility(View.GONE);
				}
			} else {
				followButton.setVisibility(View.GONE);
				inviteProgress.setVisibility(View.GONE);
			}
		}

		RemoteImageView2 avatar = (RemoteImageView2) view.findViewById(R.id.avatar);
		// The avatar is initialized and given the item's KEY_AVATAR URL on every bind.
		if (avatar != null ) {
			avatar.initialize(mImageLoader, BitmapCache.BitmapType.AVATAR_OTHER);
			avatar.setUrl((String)user.getBaseInfo().get(KEY_AVATAR));
		}

		return view;
	}
}
