/*
 * Draws NUM_LEVELS vertical bars whose heights follow the values an FftProvider delivers, with an
 * optional icon drawn first. Every attach, detach, visibility and focus callback leads to
 * adjustProvider. It registers the view as a listener only while the view is attached, not
 * temporarily detached, focused and shown, and unregisters it otherwise, so an off-screen view
 * receives no data. Pushed levels go through setLevels, which checks them, copies them into
 * mLevels and invalidates. onDraw then turns mLevels into bar rectangles placed by the styled
 * offsets and sizes.
 */
package com.pelvazo.lyricplayer.android.visualizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelvazo.lyricplayer.library.R;

/**
 * View showing 4 vertical bars representing the FFT levels modulating the
 * output amplitudes. Optionally draws a small icon as well.
 */
public class PlayingIndicatorView extends View implements FftProvider.FftAvailableCallback {

	/** The data provider */
	private FftProvider mProvider;

	/**
	 * These two flags are kept by the attach and temporary-detach callbacks and read only by
	 * adjustProvider.
	 */
	private boolean mAttachedToWindow;
	private boolean mDetachedTemporarily;
	/**
	 * The view's own copy of the levels. setLevels copies values into it, so the provider's array
	 * is never drawn from directly.
	 */
	private float[] mLevels = new float[FftProvider.NUM_LEVELS];
	private Paint mPaint;
	/**
	 * Posts to the Looper of the thread that builds the view. Only MSG_ADJUST_PROVIDER is handled
	 * here, and every other message is passed to the base Handler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			boolean handled = true;
			switch (msg.what) {
				case MSG_ADJUST_PROVIDER:
					adjustProvider();
					break;
				default:
					handled = false;
			}
			if (!handled) {
				super.handleMessage(msg);
			}
		};
	};
	
    private static final int MSG_ADJUST_PROVIDER = 1;

	/** If true, attrs loaded. */
	private boolean mInitialized;

	private Drawable mIcon;
	private int mIconX;
	private int mIconY;

	private int mBarWidth;
	private int mBarSpace;
	private int mVOffset;
	private int mHOffset;
	/**
	 * Resolved once, when fields are initialized, and applied to mPaint on the first draw.
	 */
	private int mBarColor = getResources().getColor(R.color.bg_playing_indic);
	
	private int mPrefWidth;
	private int mPrefHeight;

	/**
	 * Inflate or style-created
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PlayingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// With no attrs (code-built view), every dimension stays 0 and there is no icon, so the
		// preferred size is 0 by 0 and the bars have no width.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(
					attrs, R.styleable.PlayingIndicatorView);

			try {
				mIcon = a.getDrawable(0);
				if (mIcon != null) {
					// A Drawable with empty bounds draws nothing, so the bounds are set to the
					// icon's intrinsic size at origin 0,0. onDraw then moves the icon by
					// translating the canvas.
					mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
				}
				mIconX = a.getDimensionPixelOffset(1, 0);
				mIconY = a.getDimensionPixelOffset(2, 0);

				mBarWidth = a.getDimensionPixelSize(3, 1);
				mBarSpace = a.getDimensionPixelSize(4, 1);
				mVOffset = a.getDimensionPixelOffset(6, 0);
				mHOffset = a.getDimensionPixelOffset(5, 0);
				
				mPrefWidth = a.getDimensionPixelSize(7, 1);
				mPrefHeight = a.getDimensionPixelSize(8, 1);
				
			} finally {
				// The TypedArray is recycled even if a lookup throws.
				a.recycle();
			}
		}
		// Field initializers, including mHandler, run only after super() returns. The base View
		// constructor can call overridden callbacks before then, and this flag keeps
		// adjustProvider and scheduleAdjustProvider inert until that point.
		mInitialized = true;
	}

	/**
	 * Only if constructed from code
	 * 
	 * @param context
	 */
	public PlayingIndicatorView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Inflate
	 * 
	 * @param context
	 * @param attrs
	 */
	public PlayingIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		adjustProvider();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedToWindow = true;
		adjustProvider();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttachedToWindow = false;
		// A full detach also ends any temporary detach, so a later re-attach is not treated as
		// still temporarily detached.
		mDetachedTemporarily = false;
		adjustProvider();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		adjustProvider();
	}

	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		mDetachedTemporarily = true;
		adjustProvider();
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		mDetachedTemporarily = false;
		// Re-registration is deferred to a handler message. Any direct adjustProvider call before
		// that message runs removes the message first.
		scheduleAdjustProvider();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		adjustProvider();
	}
	
	/**
	 * Set the data source
	 * 
	 * @param provider
	 */
	public void setProvider(FftProvider provider) {
		// Passing the current provider again does nothing. The old provider loses this listener at
		// once, and whether the new one gains it depends on adjustProvider's visibility test;
		// passing null leaves the view unregistered.
		if (mProvider != provider) {
			if (mProvider != null) {
				mProvider.removeListener(this);
			}
			mProvider = provider;
			adjustProvider();
		}
	}

	/** Force a call to {@link #adjustProvider()} on the UI thread. */
	private void scheduleAdjustProvider() {
		// Removing the pending message before sending keeps at most one adjust request queued.
		if (mInitialized) {
			mHandler.removeMessages(MSG_ADJUST_PROVIDER);
			mHandler.sendEmptyMessage(MSG_ADJUST_PROVIDER);
		}
	}

	/**
	 * If on-screen, register as a listener with the provider. If not,
	 * unregister.
	 */
	private void adjustProvider() {
		if (mInitialized) {
			mHandler.removeMessages(MSG_ADJUST_PROVIDER);
			if (mProvider != null) {
				// All five conditions must hold. For example, an attached, shown view whose window
				// lacks focus still unregisters.
				boolean visible = mAttachedToWindow && !mDetachedTemporarily
						&& hasWindowFocus() && getWindowVisibility() == View.VISIBLE
						&& isShown();
				if (!visible) {
					mProvider.removeListener(this);
				} else {
					mProvider.addListener(this);
					// Seeds mLevels with the provider's latest levels so the bars are right before
					// the next push.
					setLevels(mProvider.getLevels());
				}
			}
		}
	}

	public void setLevels(float[] levels) {
		// An array of the wrong length throws. A value outside 0 to 1 is replaced by 0.5, so 1.3
		// and -0.2 each draw as a half-height bar.
		if (levels.length != FftProvider.NUM_LEVELS) {
			throw new IllegalArgumentException("Expecting "
					+ FftProvider.NUM_LEVELS + " elements");
		}
		
		for (int idx = 0; idx < FftProvider.NUM_LEVELS; ++idx) {
			float l = levels[idx];
			if (l < 0 || l > 1.0f) {
				l = 0.5f;
			}
			mLevels[idx] = l;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the styled preferred size unless the parent's measure spec forbids it.
		setMeasuredDimension(resolveSize(mPrefWidth, widthMeasureSpec),
				resolveSize(mPrefHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mIcon != null) {
			canvas.save();
			canvas.translate(mIconX, mIconY);
			mIcon.draw(canvas);
			canvas.restore();
		}
		
		// The Paint is created lazily on the first draw and reused afterwards.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setColor(mBarColor);
		}

		// The bars fill the height minus mVOffset at the top and bottom, rising from lowY. For a
		// height of 40 and mVOffset of 4, maxBarHeight is 32 and lowY is 36, so a level of 0.5
		// gives a top y of 20.
		float maxBarHeight = getHeight() - mVOffset * 2;
		int lowY = getHeight() - mVOffset;

		int x = mHOffset;
		
		for (int i = 0; i < FftProvider.NUM_LEVELS; i++) {
			// Something sensible if provider not giving levels
			float level = Math.max(mLevels[i], 0.1f);
			// A level of 0 is raised to 0.1, so in the example above the bar top is (int)(36 -
			// 3.2) = 32.
			int y = (int) (lowY - maxBarHeight * level);
			int x2 = x + mBarWidth;
			canvas.drawRect(x, y, x2, lowY, mPaint);
			// Bars sit at a pitch of width plus space. For mHOffset 2, mBarWidth 3 and mBarSpace
			// 1, the left edges are at 2, 6, 10 and 14.
			x += mBarSpace + mBarWidth;
		}
	}

	@Override
	public void onFftAvailable(float[] levels) {
		setLevels(levels);
	}

}
