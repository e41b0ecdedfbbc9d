package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener each time it has been measured, so that a caller can
 * place things by its measured size.
 */
public class LinearLayoutWithMeasureCallback extends LinearLayout {

	public interface OnMeasureListener {
		void onMeasured();
	}

	private OnMeasureListener mOnMeasureListener;

	public LinearLayoutWithMeasureCallback(Context context) {
		super(context);
	}

	public LinearLayoutWithMeasureCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener listener) {
		mOnMeasureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mOnMeasureListener != null) {
			mOnMeasureListener.onMeasured();
		}
	}
}
