/*
 * Shows a spinner that is always indeterminate by adding one centered child view. On API level 11
 * or higher the child is a platform ProgressBar whose style follows the spinnerSize attribute;
 * below that it is a CustomProgressBarCompat built from the same attributes. The size is read only
 * in the constructors, so it cannot change the child afterwards. The progress setter and getter
 * only store and return a number and never touch the child.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.lyricplayer.library.R;

/**
 * Indeterminate spinner: hosts a native ProgressBar on API 11+ and a
 * CustomProgressBarCompat on older versions.
 */
public class CustomProgressBar extends FrameLayout {
	private static final int SIZE_SMALL = 0;
	private static final int SIZE_MEDIUM = 1;
	private static final int SIZE_LARGE = 2;
	
	private int mProgressNumber; // only stored for the deprecated progress accessors
	/**
	 * A value of -1 means no spinnerSize attribute was given; createNativeProgressBar treats it,
	 * like any value other than 0 to 2, as the default medium style.
	 */
	private int mSpinnerSize = -1;

	public CustomProgressBar(Context context) {
		super(context);

		initialize(null);
	}
	
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(attrs);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(attrs);
	}
	
	
	
	private void initialize(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
			try {
				mSpinnerSize = ta.getInt(R.styleable.CustomProgressBar_spinnerSize, -1);
			} finally {
				// Recycling in finally returns the TypedArray even if reading the attribute
				// throws.
				ta.recycle();
			}
		}
		
		if (AndroidUtils.getAPINumber() >= 11) {
			//add in the the native Progress Bar
			ProgressBar toAttach = (ProgressBar)createNativeProgressBar();
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// With WRAP_CONTENT and center gravity, a spinner smaller than this layout sits in its
			// middle instead of the top-left corner.
			params.gravity = Gravity.CENTER;

			this.addView(toAttach, params);
		} else {
			// The raw attrs are passed on so the compat view reads spinnerSize itself.
			CustomProgressBarCompat toAttach = new CustomProgressBarCompat(getContext(), attrs);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			this.addView(toAttach, params);
		} 
	}
	
	private View createNativeProgressBar() {
		ProgressBar ret;

		switch (mSpinnerSize) {
		case SIZE_LARGE:
			// Null attrs plus a platform style attribute gives the large built-in style with no
			// layout attributes.
			ret = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
			break;
		case SIZE_SMALL:
			ret = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			break;
		case SIZE_MEDIUM:
			ret = new ProgressBar(getContext());
			break;
		default:
			ret = new ProgressBar(getContext());
		}
		
		// Indeterminate mode means the stored progress number never reaches the spinner.
		ret.setIndeterminate(true);
		
		return ret;
	}
	
	@Deprecated
	public void setProgress(int progress) {
		mProgressNumber = progress;
	}
	
	@Deprecated
	public int getProgress() {
		return mProgressNumber;
	}
}
