/*
 * Draws a two-part spinner for older platforms by inflating one of three layouts chosen by the
 * spinnerSize attribute (small, medium or large, with medium for anything else). It then rotates
 * the layout's inner and outer images forever in opposite directions. The constructor reads the
 * attribute, inflates the layout, builds the animations and then calls setVisibility. That method
 * starts the animations when the view is visible, clears them otherwise, and copies the visibility
 * onto both images. onSizeChanged restarts both rotations. In the layout editor (isInEditMode) no
 * animation is touched. The images and animations must exist before setVisibility or onSizeChanged
 * uses them, which is why initialize inflates first.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvazo.common.Assert;
import com.pelvazo.lyricplayer.library.R;

public class CustomProgressBarCompat extends FrameLayout {
	private static final int SIZE_UNSPECIFIED = -1;
	private static final int SIZE_SMALL = 0;
	private static final int SIZE_MEDIUM = 1;
	private static final int SIZE_LARGE = 2;

	private View mSpinner;
	private ImageView mInnerSpinner;
	private ImageView mOuterSpinner;
	
	private int mSpinnerSize = SIZE_UNSPECIFIED;
	
	private RotateAnimation mOuterAnimation;
	private RotateAnimation mInnerAnimation;

	public CustomProgressBarCompat(Context context) {
		super(context);

		initialize(null);
	}

	public CustomProgressBarCompat(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(attrs);
	}
	
	public CustomProgressBarCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize(attrs);
	}
	
	private void initialize(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
			try {
				mSpinnerSize = ta.getInt(R.styleable.CustomProgressBar_spinnerSize, -1);
			} finally {
				ta.recycle();
			}
		}
		
		// Inflation has to come before the setVisibility call below, which dereferences both
		// images and both animations.
		inflateSpinner(0, 0);
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Skipping this branch in edit mode keeps the layout preview from starting animations.
		if (!isInEditMode()) {
			if (visibility == View.VISIBLE) {
				mInnerSpinner.startAnimation(mInnerAnimation);
				mOuterSpinner.startAnimation(mOuterAnimation);
			} else {
				mOuterSpinner.clearAnimation();
				mInnerSpinner.clearAnimation();
			}

			// The container's visibility is set between the animation change and the children's
			// visibility; both images then get the same value.
			super.setVisibility(visibility);

			mInnerSpinner.setVisibility(visibility);
			mOuterSpinner.setVisibility(visibility);
		} else {
			super.setVisibility(visibility);
		}
	}

	private void inflateSpinner(int width, int height){
		// The null check makes inflation happen only once, even if this method is reached again.
		if (mSpinner == null) {
			int spinnerLayout;

			switch (mSpinnerSize) {
			case SIZE_SMALL:
				spinnerLayout = R.layout.progress_bar_compat_small;
				break;
			case SIZE_MEDIUM:
				spinnerLayout = R.layout.progress_bar_compat_medium;
				break;
			case SIZE_LARGE:
				spinnerLayout = R.layout.progress_bar_compat_large;
				break;
			default:
				spinnerLayout = R.layout.progress_bar_compat_medium;
			}

			// With attachToRoot true, inflate returns this view itself. mSpinner therefore ends up
			// pointing at this view, and the lookups below search the children just added.
			mSpinner = LayoutInflater.from(getContext()).inflate(spinnerLayout, this, true);
			mInnerSpinner = (ImageView) mSpinner.findViewById(R.id.inner);
			mOuterSpinner = (ImageView) mSpinner.findViewById(R.id.outer);

			setUpAnimations();

			if (!isInEditMode()) {
				mInnerSpinner.startAnimation(mInnerAnimation);
				mOuterSpinner.startAnimation(mOuterAnimation);

				Assert.ASSERT(mInnerSpinner!=null && mOuterSpinner!=null, "Need both spinners for this.");
			}
		}
	}
	
	private void setUpAnimations() {
		// The inner image turns from 720 to 0 degrees in 4000 ms, two counterclockwise turns or
		// 180 degrees a second, pivoting on its own center.
		mInnerAnimation = new RotateAnimation(720f, 0f, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mInnerAnimation.setRepeatMode(RotateAnimation.RESTART);
		// A count of -1 is Animation.INFINITE, so the rotation restarts from 720 forever.
		mInnerAnimation.setRepeatCount(-1);
		mInnerAnimation.setDuration(4000);
		mInnerAnimation.setInterpolator(new LinearInterpolator());
		// A start time of -1 is START_ON_FIRST_FRAME, so timing begins when the image is first
		// drawn after startAnimation.
		mInnerAnimation.setStartTime(-1);

		// The outer image turns the other way, from 0 to 1080 degrees in the same 4000 ms: three
		// turns, or 270 degrees a second.
		mOuterAnimation = new RotateAnimation(0f, 1080f, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mOuterAnimation.setRepeatMode(RotateAnimation.RESTART);
		mOuterAnimation.setRepeatCount(-1);
		mOuterAnimation.setDuration(4000);
		mOuterAnimation.setInterpolator(new LinearInterpolator());
		mOuterAnimation.setStartTime(-1);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!isInEditMode()) {
			// Restart both animations after a size change
			mOuterSpinner.clearAnimation();
			mInnerSpinner.clearAnimation();

			mInnerSpinner.startAnimation(mInnerAnimation);
			mOuterSpinner.startAnimation(mOuterAnimation);
		}
	}
}
