package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvazo.common.community.Friend;

/**
 * RemoteImageView2 used for avatars: it shows a friend's thumbnail.
 */
public class AvatarView extends RemoteImageView2 {

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the friend's thumbnail; the flag is not read. */
	public void setFriend(Friend friend, boolean unused) {
		setUrl(friend.thumbnail_url);
	}

}
