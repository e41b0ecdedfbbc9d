package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RemoteImageView2 used for avatars with no added behaviour.
 */
public class AvatarView extends RemoteImageView2 {

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
