/*
 * Builds one list row for a shoutwall message: it inflates shoutview_row, loads the sender's
 * avatar through the application's shared remote image loader, gives unread messages a different
 * bubble background, and shows the sender's name with the date above the message text.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.community.ShoutwallMessage;

public class ShoutView extends LinearLayout {
	private AvatarView mAvatar;
	private ShoutwallMessage mMsg;

	private TextView mText1;
	private TextView mText2;

	public ShoutView(Context context, ShoutwallMessage msg) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.shoutview_row, this,
				true);

		setBackgroundResource(android.R.drawable.list_selector_background);
		setFocusable(true);

		mMsg = msg;
		mAvatar = (AvatarView) findViewById(R.id.avatar);
		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);

		// The application context must be a LyricPlayerLib; otherwise the cast throws.
		mAvatar.initialize(((LyricPlayerLib) context.getApplicationContext()).getDataCache().getRemoteImageLoader(),
				BitmapCache.BitmapType.AVATAR_OTHER);
		mAvatar.setUrl(mMsg.from_user.thumbnail_url);
		mAvatar.setBackgroundResource(android.R.drawable.list_selector_background);
		
		// Read messages keep the bubble background from the layout.
		if (mMsg.unread) {
			((LinearLayout) findViewById(R.id.layout_bubble))
					.setBackgroundResource(R.drawable.shoutwall_win_unread);
		}

		// A null or empty handle is shown as the anonymous string.
		String fromText = ((msg.from_user.handle != null && msg.from_user.handle
				.length() > 0) ? msg.from_user.handle : context
				.getString(R.string.anonymous));

		// The sender name and message date are joined by one space.
		mText1.setText(fromText + " " + msg.message_date);
		mText2.setText(mMsg.message_text);
	}
}
