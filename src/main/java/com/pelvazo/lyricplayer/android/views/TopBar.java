/*
 * The bar is built in code, not from a layout: the constructor adds a one-line title and a small
 * spinner that starts hidden, and setTitle, showProgress and hideProgress change them later.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar on top of the legacy screens: a centred title and, at its right, a small progress
 * spinner that the screen shows while it loads.
 */
public class TopBar extends RelativeLayout {

	private final TextView mTitle;
	private final ProgressBar mProgress;

	public TopBar(Context context) {
		// A bar made in code has no XML attributes, so null is passed on.
		this(context, null);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine();
		// The title spans the full width and centres its text, so the spinner sits over its right
		// end and does not move it.
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(mTitle, titleParams);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		// GONE, not INVISIBLE, so the spinner takes no room until showProgress.
		mProgress.setVisibility(View.GONE);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(ALIGN_PARENT_RIGHT);
		progressParams.addRule(CENTER_VERTICAL);
		addView(mProgress, progressParams);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * Lets a screen style the title directly.
	 */
	public TextView getTitleView() {
		return mTitle;
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}
}
