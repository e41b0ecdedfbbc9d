/*
 * Computes one scale factor for dashboard text so that the info panel and the tab selector fill
 * the screen's shorter side, then applies the scaled font sizes to tagged TextViews. The
 * constructor reads base font sizes and pixel paddings from dimension resources. calculate() must
 * run before applyToView, because mFontSize is filled only there. calculateScale measures labels
 * and worst-case numbers with one shared TextPaint and splits each layout's width into fixed
 * padding and scaling text. resolveScale turns each split into a factor; the smaller of the info
 * and selector factors, clamped to 0.4–1.5, becomes mScale.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.library.R;

import java.util.HashMap;

public class DashboardDrawingParams {

	/**
	 * Pixel paddings and widths, read once in the constructor; they make up the fixed, non-scaling
	 * parts of the width sums.
	 */
	private enum SizeDesc {
		PADDING						(R.dimen.dashboard2_padding),
		PADDING_BTN					(R.dimen.dashboard2_padding_btn),
		PADDING_CELL				(R.dimen.dashboard2_info_cell_padding),
		PADDING_LEFTCOL_LEFT		(R.dimen.dashboard2_info_leftcol_padding_left),
		PADDING_LEFTCOL_RIGHT		(R.dimen.dashboard2_info_leftcol_padding_right),
		PADDING_CELL_BACK			(R.dimen.dashboard2_info_cell_back_padding),
		PADDING_NEWS				(R.dimen.dashboard2_info_news_padding),
		NOW_PLAYING_INDICATOR_WIDTH	(R.dimen.playing_indic_natural_width),
		;

		public final int mDimensionRes;

		private SizeDesc(
				int dimensionRes) {
			mDimensionRes = dimensionRes;
		}
	}

	private static final String TYPEFACE_SANSSERIF				= "sans-serif";
	private static final String TYPEFACE_SANSSERIF_LIGHT		= "sans-serif-light";

	/**
	 * Text styles used for measuring and for applying sizes, where a TextView's String tag is
	 * matched against the enum name; THICK uses the thin size resource in bold.
	 */
	private enum FontDesc {
		MAIN						(TYPEFACE_SANSSERIF_LIGHT, false, R.dimen.dashboard2_fontsize_main),
		THIN						(TYPEFACE_SANSSERIF_LIGHT, false, R.dimen.dashboard2_fontsize_thin),
		TABS						(TYPEFACE_SANSSERIF      , false, R.dimen.dashboard2_fontsize_tabs),
		THICK						(TYPEFACE_SANSSERIF      , true , R.dimen.dashboard2_fontsize_thin),
		THICK_TABLET				(TYPEFACE_SANSSERIF_LIGHT, false, R.dimen.dashboard2_fontsize_thick_tablet),
		NEWS						(TYPEFACE_SANSSERIF      , true , R.dimen.dashboard2_fontsize_news),
		;

		public final String mTypeface;
		public final boolean mBold;
		public final int mDimensionRes;

		private FontDesc(
				String typeface,
				boolean bold,
				int dimensionRes) {
			mTypeface = typeface;
			mBold = bold;
			mDimensionRes = dimensionRes;
		}
	}

	// semi-public

	public HashMap<FontDesc, Float> mFontSizeBase;
	public HashMap<SizeDesc, Integer> mSizes;
	/**
	 * Base sizes times mScale, rounded to whole pixels; filled only by applyScale during
	 * calculate().
	 */
	public HashMap<FontDesc, Float> mFontSize;

	/**
	 * Starts at 1; calculateScale replaces it with a value clamped to 0.4–1.5.
	 */
	public float mScale;

	// private

	private final Context mContext;
	private final boolean mIsTablet;
	private Resources mResources;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Shorter screen side in pixels, so the scale comes out the same in portrait and landscape.
	 */
	private int mWidth;

	private TextPaint mPaint;
	/**
	 * Slack in pixels added to every measured text width.
	 */
	private int mTextWidthDelta;

	// implementation

	public DashboardDrawingParams(Context context, boolean isTablet) {
		mContext = context;
		mIsTablet = isTablet;

		mResources = mContext.getResources();
		mDisplayMetrics = mResources.getDisplayMetrics();
		mFontSizeBase = new HashMap<FontDesc, Float>();
		mSizes = new HashMap<SizeDesc, Integer>();
		mFontSize = new HashMap<FontDesc, Float>();

		mScale = 1;

		mWidth = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

		mTextWidthDelta = 3;
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		for (FontDesc font : FontDesc.values()) {
			// Fonts keep fractional pixels from getDimension, while the sizes below are rounded to
			// whole pixels by getDimensionPixelSize.
			mFontSizeBase.put(font, mResources.getDimension(font.mDimensionRes));
		}
		for (SizeDesc size : SizeDesc.values()) {
			mSizes.put(size, mResources.getDimensionPixelSize(size.mDimensionRes));
		}
	}

	/**
	 * Computes mScale, then fills mFontSize from it; the rest is debug logging.
	 */
	public void calculate() {
		calculateScale();
		applyScale();

		for (FontDesc font : FontDesc.values()) {
			Log.d("DashboardDrawingParams::calculate: base font[" + font + "].sz=" + mFontSizeBase.get(font));
		}
		Log.d("DashboardDrawingParams::calculate: scale=" + mScale);
		for (FontDesc font : FontDesc.values()) {
			Log.d("DashboardDrawingParams::calculate: font[" + font + "].sz=" + mFontSize.get(font));
		}
	}

	private void applyScale() {
		for (FontDesc font : FontDesc.values()) {
			// Example: a 16 px base at scale 1.25 gives 20 px, and at 0.9 gives 14.4, rounded to
			// 14.
			mFontSize.put(font, (float)Math.round(mFontSizeBase.get(font) * mScale));
		}
	}

	private static int ceil(float n) {
		return (int)Math.ceil(n);
	}

	private int measureText(String s) {
		// Rounds the paint width up and adds the slack, so a 41.2 px string counts as 45.
		return ceil(mPaint.measureText(s)) + mTextWidthDelta;
	}

	private int measureText(int stringResId) {
		return measureText(mResources.getString(stringResId));
	}

	/**
	 * Sets the unscaled base size, so all measurements are in base units and the resulting scale
	 * is relative to them.
	 */
	private void setFont(FontDesc font) {
		mPaint.setTypeface(Typeface.create(font.mTypeface, font.mBold ? Typeface.BOLD : Typeface.NORMAL));
		mPaint.setTextSize(mFontSizeBase.get(font));
	}

	/**
	 * Each layout is summed as fixed padding plus the scaling width of its widest text, measured
	 * at base font size.
	 */
	private void calculateScale() {
		int leftColWScaling = 0; // scales with scale factor
		int leftColWFixed = mSizes.get(SizeDesc.PADDING_LEFTCOL_LEFT) + mSizes.get(SizeDesc.PADDING_LEFTCOL_RIGHT);

		int middleColW = 0; // scales with scale factor

		int rightColWScaling = 0; // scales with scale factor
		int rightColWFixed = mSizes.get(SizeDesc.PADDING_CELL); // doesn't scale with scale factor

		// Right column width when it is taken as fixed: cell padding plus the now-playing
		// indicator added below.
		int rightColWHard = mSizes.get(SizeDesc.PADDING_CELL); // doesn't scale with scale factor

		int infoWFixedAnyWay = 0;

		int selectorWFixed = 0; // doesn't scale with scale factor
		int selectorWScaling = 0; // scales with scale factor

		setFont(mIsTablet ? FontDesc.THIN : FontDesc.MAIN);

		int[] textIds = new int[] {
				R.string.library,
				R.string.profile,
				R.string.radio,
		};
		for (int i = 0; i < textIds.length; i++) {
			int w = measureText(textIds[i]);
			if (w > leftColWScaling) {
				leftColWScaling = w;
			}
		}

		Log.d("DashboardDrawingParams::calculateScale: left.col.w.scaling=" + leftColWScaling + " left.col.w.fixed=" + leftColWFixed);

		rightColWHard += mSizes.get(SizeDesc.NOW_PLAYING_INDICATOR_WIDTH);

		if (!mIsTablet) {
			setFont(FontDesc.NEWS);
			// On phones the right column holds news text, counted as two line heights of the NEWS
			// font, with news padding on both sides.
			rightColWScaling = ceil(Math.abs(mPaint.ascent()) + Math.abs(mPaint.descent())) * 2;
			rightColWFixed += 2 * mSizes.get(SizeDesc.PADDING_NEWS);
		}
		else {
			setFont(FontDesc.THIN);
			// On tablets the right column is the wider of the notifications label and a
			// three-digit number in the tablet thick font.
			rightColWScaling = measureText(R.string.notifications);

			setFont(FontDesc.THICK_TABLET);
			int numW = measureText("000"); // assuming 3 digits at most
			if (numW > rightColWScaling) {
				rightColWScaling = numW;
			}
		}

		Log.d("DashboardDrawingParams::calculateScale: right.col.w.scaling=" + rightColWScaling + " right.col.w.fixed=" + rightColWFixed
							+ " right.col.w.hard=" + rightColWHard);

		setFont(FontDesc.THIN);
		textIds = new int[] {
				R.string.songs,
				R.string.albums,
				R.string.artists,

				R.string.shares,
				R.string.fans,
				R.string.muses,
				R.string.dashboard2_info_radiofavorites,
		};
		// The middle column fits the widest stat label or a five-digit number, whichever is wider.
		for (int i = 0; i < textIds.length; i++) {
			int w = measureText(textIds[i]);
			if (w > middleColW) {
				middleColW = w;
			}
		}

		// now assume the biggest number we can display is XXXXX
		setFont(mIsTablet ? FontDesc.THICK_TABLET : FontDesc.THICK);
		int numW = measureText("00000");
		if (numW > middleColW) {
			middleColW = numW;
		}

		Log.d("DashboardDrawingParams::calculateScale: middle.col.w=" + middleColW);

		// info col scalable padding
		infoWFixedAnyWay = leftColWFixed + mSizes.get(SizeDesc.PADDING_CELL_BACK) * 6;
		if (mIsTablet) {
			infoWFixedAnyWay += 6 * mSizes.get(SizeDesc.PADDING_CELL);
		}
		float infoScale;
		if (mIsTablet) {
			// The tablet panel counts as five columns, each as wide as the widest of the left,
			// middle and right columns.
			infoScale = resolveScale(infoWFixedAnyWay + rightColWFixed, 5 * Math.max(Math.max(leftColWScaling, middleColW), rightColWScaling));
		}
		else {
			// resolve scale, right column fully included
			float scaleNoHard = resolveScale(infoWFixedAnyWay + rightColWFixed, 3 * middleColW + leftColWScaling + rightColWScaling);

			// resolve scale, right column taken as fixed width with the now-playing indicator
			float scaleWithHard = resolveScale(infoWFixedAnyWay + rightColWHard, 3 * middleColW + leftColWScaling);

			// The phone panel is three middle columns plus the left column; taking the smaller of
			// the two scales (right column scaling, or right column fixed with the indicator)
			// makes both cases fit.
			infoScale = Math.min(scaleNoHard, scaleWithHard);
		}

		Log.d("DashboardDrawingParams::calculateScale: info.scale=" + infoScale);

		// selector scalable padding
		selectorWFixed = mSizes.get(SizeDesc.PADDING) * 6;
		setFont(FontDesc.TABS);
		textIds = new int[] {
				R.string.feed,
				R.string.popular,
				R.string.photo_stream,
		};
		for (int i = 0; i < textIds.length; i++) {
			int w = measureText(textIds[i]);
			if (w > selectorWScaling) {
				selectorWScaling = w;
			}
		}

		// Selector width: three times the widest tab label, plus 1.5 TABS line heights for each of
		// the three tabs.
		selectorWScaling = 3 * selectorWScaling + 3 * ceil((Math.abs(mPaint.ascent()) + Math.abs(mPaint.descent())) * 1.5f);

		float selectorScale = resolveScale(selectorWFixed, selectorWScaling);

		Log.d("DashboardDrawingParams::calculateScale: selector.scale=" + selectorScale);

		// because the selector and the info layout should match, the scale is chosen as the min of the two scales:

		float scale = Math.min(infoScale, selectorScale);
		// we also set a cap on the scale
		scale = Math.max(0.4f, scale);
		scale = Math.min(1.5f, scale);

		mScale = scale;
	}

	/**
	 * Resolves the scale for the provided item, the best compromise between the actual screen width and padding (external to the given width)
	 * @param fixed the padding size (fixed)
	 * @param scaling the size that can be scaled
	 * @return the best scale, always calculated, never 0
	 */
	private float resolveScale(float fixed, float scaling) {

		// special cases
		if (scaling <= 1) {
			// A scaling part of 1 px or less, or a fixed part that already fills the screen, gives
			// scale 1 instead of dividing by a tiny or non-positive width.
			return 1.f;
		}

		if (mWidth < fixed + 1) {
			return 1.f;
		}

		float scale = 1.f;
		float w = fixed + scaling;

		float k = mWidth - fixed;
		float s = k / scaling;
		// s makes fixed + scaling * s equal mWidth; it is used on overflow or when more than 32 px
		// would stay free, and inside that 32 px band the scale stays 1. Example: mWidth 720,
		// fixed 120, scaling 500 gives w 620, below 688, so s = 600 / 500 = 1.2.
		if (w > mWidth) { // no fit

			scale = s;
		}
		else if (w < mWidth - 32) { // can enlarge

			scale = s;
		}

		return scale;
	}

	public boolean applyToView(View v) {
		return doApplyToView(v);
	}

	/**
	 * Walks the view tree depth first and returns true if at least one TextView below v got a
	 * size.
	 */
	private boolean doApplyToView(View v) {
		boolean out = false;
		if (v instanceof ViewGroup) {
			ViewGroup gr = (ViewGroup)v;
			int cnt = gr.getChildCount();
			for (int i = 0; i < cnt; i++) {
				boolean b = doApplyToView(gr.getChildAt(i));
				if (b) {
					out = true;
				}
			}
		}
		else {
			// try to apply
			out = doApplyToLeaf(v);
		}

		return out;
	}

	private boolean doApplyToLeaf(View v) {
		boolean out = false;
		// Only TextViews whose String tag equals a FontDesc name, such as "MAIN", are resized, in
		// raw pixels because mFontSize already holds pixel values.
		if (v instanceof TextView) {
			TextView tv = (TextView)v;
			Object tag = tv.getTag();
			if (tag instanceof String) {
				String s = (String)tag;
				FontDesc font = null;
				for (FontDesc f : FontDesc.values()) {
					if (f.name().equals(s)) {
						font = f;
						break;
					}
				}
				if (font != null) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize.get(font));
					out = true;
				}
			}
		}

		return out;
	}
}
