package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright (the equalizer's band sliders): the bottom is 0 and the top is the
 * maximum. It is drawn as a horizontal bar turned a quarter to the left, and a touch sets the
 * progress from its height in the bar.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the turned bar places its thumb by its own (horizontal) size
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) mListener.onStartTrackingTouch(this);
				// fall through: a press also moves the thumb
			case MotionEvent.ACTION_MOVE:
				int height = getHeight() - getPaddingTop() - getPaddingBottom();
				float fromBottom = getHeight() - getPaddingBottom() - event.getY();
				int progress = height > 0 ? Math.round(getMax() * fromBottom / height) : 0;
				// the bar tells the listener of the change itself
				setProgress(Math.max(0, Math.min(getMax(), progress)));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mListener != null) mListener.onStopTrackingTouch(this);
				break;
		}
		return true;
	}
}
