/*
 * Shows a single line of text and, when the text is wider than the view, scrolls it back and forth
 * one pixel every 50 ms, pausing two seconds at each end. The view posts itself as a Runnable on
 * its own message queue, and run takes one step and reposts. setText restarts from the left edge,
 * and losing window focus removes the pending post.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextScroller extends TextView implements Runnable {

	private static final int SCROLL_AMMOUNT = 1;
	private static final int STOP_SCROLL_DELAY = 2000;
	private static final int SCROLL_DELAY = 50;

	private String mText;
	private int mTextWidth;
	private int mScrollDx;

	public TextScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontallyScrolling(true);
		setEllipsize(null);
		setSingleLine();
	}

	public TextScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextScroller(Context context) {
		this(context, null);
	}

	private synchronized void stopUpdateThread() {
		removeCallbacks(this);
	}

	private synchronized void startUpdateThread() {
		post(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			startUpdateThread();
		} else {
			stopUpdateThread();
		}
	}

	/**
	 * Overload taking a String; newlines are removed, and an unchanged string leaves scrolling as
	 * it is.
	 */
	public void setText(String text) {
		String s = text.toString().replace("\n", ""); 
		if (!s.equals(mText)) {
			super.setText(s);

            stopUpdateThread();

			mText = s;
			mTextWidth = getTextWidth(getPaint(), s);
			mScrollDx = SCROLL_AMMOUNT;
			scrollTo(0, 0);
			if (mTextWidth > getWidth()) {
				startUpdateThread();
			}
		}
	}
	
	private int getTextWidth(Paint p, String s){
		float[] widths = new float[s.length()];
		p.getTextWidths(s, widths);
		float loc_widthf=0f;
		for (float w: widths) {
			loc_widthf += w;
		}
		return Math.round(loc_widthf);
	}


	@Override
	public void run() {
		if (mText != null && mText.length() > 0) {
			// Example: text 500 px wide in a 300 px view gives 200, so scrollX climbs to 201,
			// reverses after a pause, and turns again at -1.
			int scrollDistance = (mTextWidth - getWidth());
			if (scrollDistance < 0) {
				stopUpdateThread();
			} else {
				scrollBy(mScrollDx, 0);
				boolean change = false;
				if (getScrollX() > scrollDistance) {
					mScrollDx = -SCROLL_AMMOUNT;
					change = true;
				} else if (getScrollX() < 0) {
					mScrollDx = SCROLL_AMMOUNT;
					change = true;
				}
				// Removing first keeps at most one pending post of this runnable.
				removeCallbacks(this);
				if (change) {
					postDelayed(this, STOP_SCROLL_DELAY);
				} else {
					postDelayed(this, SCROLL_DELAY);
				}
			}
		} else {
			stopUpdateThread();
		}
	}
}
