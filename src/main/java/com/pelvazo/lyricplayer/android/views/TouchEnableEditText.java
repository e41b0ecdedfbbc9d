/*
 * Each text change is passed on with the framework's arguments: the start offset, the length
 * replaced and the new length. Typing "b" after "a" gives start 1, before 0, count 1. Setting a
 * new listener replaces the old one.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that hands each change of its text to one listener, set in code.
 */
public class TouchEnableEditText extends EditText {

	public interface OnTextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	private OnTextChangedListener mOnTextChangedListener;

	public TouchEnableEditText(Context context) {
		super(context);
	}

	public TouchEnableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchEnableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		mOnTextChangedListener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// The default handling runs first, and the listener runs only when one is set.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (mOnTextChangedListener != null) {
			mOnTextChangedListener.onTextChanged(text, start, lengthBefore, lengthAfter);
		}
	}
}
