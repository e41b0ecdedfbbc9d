/*
 * A list header row that inflates playlist_header into itself, sets its height to the theme's
 * listPreferredHeight, and lets callers change the text and style of its text1 label.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class PlaylistHeaderView extends RelativeLayout {
	private TextView mTxt1;

	public PlaylistHeaderView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.playlist_header, this,
				true);

		TypedValue tv = new TypedValue();
		// 60 raw pixels is used only when the theme does not resolve the attribute.
		int height = 60;
		if (context.getTheme().resolveAttribute(
				R.attr.listPreferredHeight, tv, true)) {
			// getDimension turns the attribute into pixels for this screen; the cast drops any
			// fraction.
			height = (int) tv.getDimension(context.getResources()
					.getDisplayMetrics());
		}

		// AbsListView parameters let the row sit directly in a list.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, height);
		setLayoutParams(lp);
		setGravity(Gravity.CENTER_VERTICAL);

		mTxt1 = (TextView) findViewById(R.id.text1);
	}

	public void setText(int s) {
		setText(getContext().getString(s));
	}

	public void setText(String txt) {
		mTxt1.setText(txt);
	}

	/**
	 * true gives the gradient background with the header text style; false removes the background
	 * and uses textMajor.
	 */
	public void setGradientBackground(boolean grad) {
		if (grad) {
			setBackgroundResource(R.drawable.list_header_gradient);
			mTxt1.setTextAppearance(getContext(),
					R.style.listHeaderTextMajor);
		} else {
			setBackgroundDrawable(null);
			mTxt1.setTextAppearance(getContext(), R.style.textMajor);
		}
	}
}
