package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvazo.common.community.Friend;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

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

	/**
	 * Downloads and shows the avatar at the url with the app's image loader; the flag says whether
	 * the image is kept in the file cache.
	 */
	public void setImageUrl(String url, boolean cacheImage) {
		initialize(((LyricPlayerLib) getContext().getApplicationContext()).getDataCache().getRemoteImageLoader(),
				BitmapCache.BitmapType.AVATAR_OTHER);
		setSaveToFSCache(cacheImage);
		setUrl(url);
	}

}
