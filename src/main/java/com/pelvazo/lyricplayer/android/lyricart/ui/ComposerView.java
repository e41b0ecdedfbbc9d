/*
 * Lays out a square editing area inside the view's padding, draws a background bitmap (optionally
 * filtered off the UI thread) with movable text lines over it, and turns touches into line
 * selection, drag-and-drop, pinch text zoom and image panning. Line positions, line sizes and the
 * crop origin are kept in a 480-wide logical space and mapped to pixels by calcScale. calcLayout
 * recomputes every screen rect and only runs from onLayout, so setters that change geometry
 * request a layout instead of computing directly. Renderer copies the view's image, size,
 * viewport, crop and filter state into a RenderContext on each trigger, runs a TaskRender for
 * missing bitmaps, and merges its results back before onDraw paints them. A child with the
 * remove-button id, when present, is placed beside the selected line and removes it on click, and
 * an Owner gets change, hint and render-state callbacks.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.lyricart.ArtText;
import com.pelvazo.lyricplayer.android.lyricart.Config;
import com.pelvazo.lyricplayer.android.lyricart.ImageScale;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

public class ComposerView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
	/**
	 * Callbacks to the hosting screen; every call site checks mOwner for null first, so an Owner
	 * is optional.
	 */
	public interface Owner {
		public void onLinesChanged();

		public void onTextSizeChanged();

		public boolean canShowZoomHint();

		public void onZoomHintShown();

		/**
		 * called when background rendering starts or stops
		 */
		public void onBackhroundOperationStateChanged();
	}

	/**
	 * One text line: its text, an optional own size, a logical position and the screen rect and
	 * layout derived from them by calcLayout and calcRect.
	 */
	private static class TextLine {
		/**
		 * Only set by addLine and addLines, which both skip null and empty text, so calcLayout can
		 * rely on a non-null string.
		 */
		public String mText;
		/**
		 * Zero means the line follows the shared size in mPaintLine; a positive value overrides
		 * the base size in calcLayout.
		 */
		public int mTextSize;
		/**
		 * Logical position in the 480-wide space: x is the horizontal centre of the line and y its
		 * top edge, as calcRect and the drop mapping in onTouchEvent both treat it.
		 */
		public Point mPos;
		public Rect mRect;
		public StaticLayout mLayout;
		public CustomTextPaint mPaint;

		public TextLine() {
			// The default x of 240 is the centre of the 480-unit logical width, so a new line
			// starts centred; y starts at the configured top text padding.
			mPos = new Point(240, Config.TEXT_PADDING.top);
			mRect = new Rect();
			mPaint = new CustomTextPaint();
		}

		/**
		 * A line whose rect is empty or whose layout is not built yet is skipped by onDraw and by
		 * the free-space search in addLine.
		 */
		public boolean isLayoutValid() {
			return !mRect.isEmpty() && mLayout != null;
		}

		/**
		 * Builds mLayout from a private copy of the shared paint so per-line size changes never
		 * alter mPaintLine; must run before calcRect, which reads the layout width.
		 */
		public void calcLayout(int maxWidth, CustomTextPaint paint) {
			mPaint.set(paint);
			if (mTextSize > 0) {
				// Only a positive per-line size replaces the copied base; the copied offset and
				// scale still apply in calcTextSizeEffective.
				mPaint.setTextSizeBase(mTextSize);
			}
			mPaint.calcTextSizeEffective();
			// First pass at the full text width, only to learn how wide the wrapped lines really
			// are.
			mLayout = new StaticLayout(mText, 0, mText.length(), mPaint, maxWidth,
					Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false, null, maxWidth);

			// we need effective width
			int width_max = 0;
			{
				int lines_count = mLayout.getLineCount();
				for (int i = 0; i < lines_count; i++) {
					width_max = Math.max(width_max, Math.round(mLayout.getLineWidth(i)));
				}
			}
			// Second pass at the widest line's width, so mLayout.getWidth() hugs the text and
			// calcRect can centre a tight rect; e.g. text measuring 312 px in a 900 px area is
			// laid out again at 312.
			if (width_max != maxWidth) {
				mLayout = new StaticLayout(mText, 0, mText.length(), mPaint, width_max,
						Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false, null, width_max);
			}
		}

		/**
		 * Maps the logical position to screen using the paint's scale; e.g. pos (240, 40) at scale
		 * 2.25 with a 400 px wide layout and layout.left 0 gives left 540 - 200 = 340, right 740,
		 * top layout.top + 90. With no layout yet the old rect is kept.
		 */
		public void calcRect(Rect layout) {
			if (mLayout != null) {
				int width = mLayout.getWidth();
				float scale = mPaint.getTextSizeScale();
				int x = Math.round(mPos.x * scale);
				int y = Math.round(mPos.y * scale);
				mRect.left = layout.left + x - width / 2;
				mRect.right = mRect.left + width;
				mRect.top = layout.top + y;
				mRect.bottom = mRect.top + mLayout.getHeight();
			}
		}

		/**
		 * Returns true only when the value actually changed, letting trackTextZoom skip relayout
		 * and Owner calls on repeated equal sizes.
		 */
		public boolean setTextSize(int value) {
			boolean out = false;
			if (mTextSize != value) {
				mTextSize = value;
				out = true;
			}
			return out;
		}
	}

	/**
	 * TextPaint whose real text size is derived as (base + offset) * scale; the three inputs
	 * change cheaply and the derived size is written only when calcTextSizeEffective runs with
	 * mNeedCalc set.
	 */
	private static class CustomTextPaint extends TextPaint {
		/**
		 * Extra size added per typeface, set together with the typeface.
		 */
		private int mTextSizeOffset;
		private int mTextSizeBase;
		/**
		 * Pixels per logical unit, i.e. calcScale() of the current layout.
		 */
		private float mTextSizeScale;

		/**
		 * Set by every input change and cleared once the effective size has been applied.
		 */
		private boolean mNeedCalc;

		public CustomTextPaint() {
			super(TextPaint.ANTI_ALIAS_FLAG);
			init();
		}

		public CustomTextPaint(int flags) {
			super(flags);
			init();
		}

		public CustomTextPaint(Paint p) {
			super(p);
			init();
		}

		/**
		 * Copies the Paint state and the three size inputs; the pending-recalc flag is OR'ed so a
		 * recalc owed by either the source or this paint is not lost.
		 */
		public void set(CustomTextPaint src) {
			if (src != this && src != null) {
				super.set(src);
				mTextSizeOffset = src.mTextSizeOffset;
				mTextSizeBase = src.mTextSizeBase;
				mTextSizeScale = src.mTextSizeScale;
				mNeedCalc |= src.mNeedCalc;
			}
		}

		private void init() {
			// set tool-specific defaults here
			mTextSizeBase = 48;
			mTextSizeScale = 1.0f;
			mNeedCalc = true;
		}

		/**
		 * Example: base 48, offset 4, scale 2.25 gives an effective size of 117.
		 */
		public void calcTextSizeEffective() {
			if (mNeedCalc) {
				// calculate effective text size
				float text_size = (mTextSizeBase + mTextSizeOffset) * mTextSizeScale;
				if (super.getTextSize() != text_size) {
					super.setTextSize(text_size);
				}
				mNeedCalc = false;
			}
		}

		/**
		 * Returns true if either the typeface object or the size offset differs, and then marks
		 * the size for recalculation since the offset feeds it.
		 */
		public boolean setTypeface(Typeface tf, int sizeOffset) {
			boolean chParam = false;
			boolean out = false;
			if (super.getTypeface() != tf) {
				super.setTypeface(tf);
				chParam = true;
			}
			if (mTextSizeOffset != sizeOffset) {
				mTextSizeOffset = sizeOffset;
				chParam = true;
			}
			if (chParam) {
				out = true;
				mNeedCalc = true;
			}
			return out;
		}

		public boolean setTextSizeBase(int value) {
			final boolean out = mTextSizeBase != value;
			if (out) {
				mTextSizeBase = value;
				mNeedCalc = true;
			}
			return out;
		}

		public int getTextSizeBase() {
			return mTextSizeBase;
		}

		public boolean setTextSizeScale(float value) {
			final boolean out = mTextSizeScale != value;
			if (out) {
				mTextSizeScale = value;
				mNeedCalc = true;
			}
			return out;
		}

		public float getTextSizeScale() {
			return mTextSizeScale;
		}
	}

	public ComposerView(Context context) {
		super(context);
		init();
	}

	public ComposerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComposerView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		init();
	}

	/**
	 * Pinch zoom state: remembers the finger distance at the start and scales the starting text
	 * size by how far the fingers have spread.
	 */
	private static class TextZoom {
		/**
		 * Line being zoomed, or null when the shared text size is zoomed.
		 */
		public final TextLine mLine;
		private final int mTextSizeBase;
		private final float mDistanceStart;

		public TextZoom(TextLine line, int textSize, MotionEvent event) {
			mLine = line;
			mTextSizeBase = textSize;
			mDistanceStart = calcDistance(event);
		}

		/**
		 * Example: base 48, start distance 100 px, current 150 px gives 72; the result is clamped
		 * to 24..200. When the fingers started closer than TEXT_ZOOM_START_DISTANCE the base is
		 * returned unchanged, which also avoids dividing by a near-zero distance.
		 */
		public int zoom(MotionEvent event) {
			int out = mTextSizeBase;
			if (mDistanceStart >= TEXT_ZOOM_START_DISTANCE) {
				float distanceNow = calcDistance(event);
				out = Math.round(mTextSizeBase * distanceNow / mDistanceStart);
				out = Math.max(24, out);
				out = Math.min(200, out);
			}
			return out;
		}

		/**
		 * Uses pointers 0 and 1 only, so it expects at least two pointers in the event, which
		 * tryStartTextZoom checks before creating this object.
		 */
		private float calcDistance(MotionEvent event) {
			final float dx = event.getX(0) - event.getX(1);
			final float dy = event.getY(0) - event.getY(1);
			return (float)Math.sqrt(dx * dx + dy * dy);
		}
	}

	/**
	 * Smooths touch points with a ring buffer of the last POINT_COUNT samples and reports their
	 * average; it reports nothing until the buffer is full, which damps jitter and delays drag and
	 * pan slightly.
	 */
	private static class MoveHelper {
		private static final int POINT_COUNT = 5;
		/**
		 * Milliseconds; a gap longer than this between samples, or a clock going backwards,
		 * discards the buffer.
		 */
		private static final int TIMEOUT = 1000;
		private final Point[] mBuffer;
		/**
		 * mTail is the next slot to write, mHead the oldest sample, mLen the number of valid
		 * samples.
		 */
		private int mLen, mTail, mHead;
		private long mLastUpdate;

		public MoveHelper() {
			mBuffer = new Point[POINT_COUNT];
			for (int i = 0; i < mBuffer.length; i++) {
				mBuffer[i] = new Point();
			}
			clear();
		}

		public void clear() {
			mLen = 0;
			mTail = 0;
			mHead = 0;
			mLastUpdate = 0;
		}

		/**
		 * Returns null for the first four samples after a clear; from the fifth on, each call
		 * returns the mean of the last five points.
		 */
		public Point calc(int x, int y) {
			long timeNow = System.currentTimeMillis();
			if (timeNow < mLastUpdate || timeNow - mLastUpdate > TIMEOUT) {
				clear();
			}
			mLastUpdate = timeNow;

			mBuffer[mTail].set(x, y);
			mTail = calcNext(mTail, 1);
			if (mLen >= mBuffer.length) {
				// When full, the write position has just overwritten the oldest sample, so the
				// oldest now sits at the new tail.
				mHead = mTail;
			} else {
				mLen++;
			}
			return mLen >= mBuffer.length ? calcCurrent() : null;
		}

		/**
		 * Walks mLen entries from mHead around the ring; e.g. samples x = 10, 12, 14, 16, 18
		 * average to 14.
		 */
		private Point calcCurrent() {
			Point out = new Point();
			if (mLen > 0) {
				float x = 0, y = 0;
				for (int i = 0; i < mLen; i++) {
					Point p = mBuffer[calcNext(mHead, i)];
					x += p.x;
					y += p.y;
				}
				out.x = Math.round(x / mLen);
				out.y = Math.round(y / mLen);
			}
			return out;
		}

		private int calcNext(int base, int pos) {
			return (base + pos) % mBuffer.length;
		}
	}

	/**
	 * Drag state for a touched line: where the finger went down, the smoothed current point, and
	 * the top-left at which the line would be dropped.
	 */
	private static class DragInfo {
		/**
		 * Index into mLines of the dragged line.
		 */
		public int mLine;
		public Point mPointStart;
		public Point mPointCurrent;
		/**
		 * Set by onDraw after clamping the dragged rect into mRectText; stays null until a frame
		 * has been drawn while dragging, and the drop on release is ignored in that case.
		 */
		public Point mPointDrop;

		/**
		 * False until the finger has moved beyond DRAG_START_DISTANCE and the smoother has
		 * produced a point, so a plain tap only selects.
		 */
		public boolean mActive;
		public MoveHelper mMoveHelper;

		public DragInfo(int line, Point pt) {
			mLine = line;
			mPointStart = pt;
			mPointCurrent = new Point();
			mMoveHelper = new MoveHelper();
		}

		/**
		 * While the finger stays within 10 px of the start on both axes the smoother is reset, so
		 * the average that activates the drag only contains points from outside that square.
		 */
		public boolean start(int x, int y) {
			if (Math.abs(x - mPointStart.x) <= DRAG_START_DISTANCE
					&& Math.abs(y - mPointStart.y) <= DRAG_START_DISTANCE) {
				mMoveHelper.clear();
			} else {
				Point pt_current = mMoveHelper.calc(x, y);
				if (pt_current != null) {
					mPointCurrent.set(pt_current.x, pt_current.y);
					mActive = true;
				}
			}
			return mActive;
		}

		/**
		 * Reports a change only when the smoothed point moved more than DRAG_APERTURE px on some
		 * axis since the last accepted point, limiting redraws.
		 */
		public boolean move(int x, int y) {
			boolean out = false;
			Point pt_current = mMoveHelper.calc(x, y);
			if (pt_current != null) {
				if (Math.abs(pt_current.x - mPointCurrent.x) > DRAG_APERTURE
						|| Math.abs(pt_current.y - mPointCurrent.y) > DRAG_APERTURE) {
					out = true;
					mPointCurrent.set(pt_current.x, pt_current.y);
				}
			}
			return out;
		}

		public void setPointDrop(int x, int y) {
			if (mPointDrop == null) {
				mPointDrop = new Point(x, y);
			} else {
				mPointDrop.set(x, y);
			}
		}
	}

	/**
	 * Pan state: last accepted smoothed point and whether the pan has begun; move returns the
	 * offset since that point.
	 */
	private static class PanInfo {
		public Point mPoint;
		public boolean mActive;
		public MoveHelper mMoveHelper;

		public PanInfo(int x, int y) {
			mPoint = new Point(x, y);
			mMoveHelper = new MoveHelper();
		}

		/**
		 * Returns null while the smoother is filling or the move is within DRAG_APERTURE;
		 * otherwise the delta, e.g. from (100,100) to (112,103) returns (12,3) and (112,103)
		 * becomes the new reference.
		 */
		public Point move(int x, int y) {
			Point delta = null;
			Point pt_current = mMoveHelper.calc(x, y);
			if (pt_current != null) {
				int dx = pt_current.x - mPoint.x;
				int dy = pt_current.y - mPoint.y;
				if (Math.abs(dx) > DRAG_APERTURE || Math.abs(dy) > DRAG_APERTURE) {
					mPoint.set(pt_current.x, pt_current.y);
					delta = new Point(dx, dy);
				}
			}
			return delta;
		}
	}

	/**
	 * Runs image scaling and filtering off the UI thread: trigger compares the view's current
	 * state with the last snapshot, drops outputs that state change invalidates, and schedules a
	 * TaskRender with a copy of the snapshot when output is still missing.
	 */
	private class Renderer {
		private static final int MESSAGE_RENDER = 1;
		/**
		 * Milliseconds between a scheduling request and the task start; repeated triggers within
		 * this window keep pushing the start back.
		 */
		private static final int TIMEOUT_RENDER = 500;

		private Executor mExecutor;
		private Handler mHandler;
		/**
		 * Whether rendering is possible at all at the last trigger: attached, and image, viewport
		 * and screen size all valid.
		 */
		private boolean mWillWork;
		private boolean mEnabled; // presence on the screen
		/**
		 * The one running task, if any; replaced or cancelled before a new one starts so only one
		 * task's result is ever applied.
		 */
		private TaskRender mTask;
		/**
		 * Snapshot of the view's state plus the outputs currently displayed; onDraw paints from
		 * this object.
		 */
		private RenderContext mRenderContext;

		public Renderer() {
			mRenderContext = new RenderContext();
			mExecutor = AsyncTaskCompat.createThreadPoolExecutor("ComposerView::Renderer", 1, 1);
			mHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					switch(msg.what) {
					case MESSAGE_RENDER:
						scheduleTask(true);
						break;
					default:
						super.dispatchMessage(msg);
					}
				}
			};
		}

		/**
		 * Detaches the running task before cancelling so a result arriving after the cancel cannot
		 * reach onTaskCompleted.
		 */
		private void stopTask() {
			mHandler.removeMessages(MESSAGE_RENDER);
			if (mTask != null) {
				mTask.disconnectFromOwner();
				mTask.cancel(true);
				mTask = null;
				notifyBackgroundOperationStateChanged();
			}
		}

		private void scheduleTask(boolean now) {
			stopTask(); // task can be already started so we restart it with more relevant settings
			if (!now) {
				mHandler.sendEmptyMessageDelayed(MESSAGE_RENDER, TIMEOUT_RENDER);
			} else {
				// The task gets its own RenderContext copy that shares the existing output
				// bitmaps, so it only has to create what is still missing.
				mTask = new TaskRender(this, new RenderContext(mRenderContext), mRenderEngine);
				mTask.executeOnExecutor(mExecutor);
				notifyBackgroundOperationStateChanged();
			}
		}

		/**
		 * Called from the task's post-execute step with the task's context; applyOutput swaps in
		 * its bitmaps and recycles the replaced ones, and a redraw is requested only when
		 * something changed and the view can be seen.
		 */
		private void onTaskCompleted(RenderContext context) {
			mTask = null;
			if (mRenderContext.applyOutput(context)) {
				if (mAttachedToWindow && getVisibility() == View.VISIBLE) {
					invalidate();
				}
			}
			notifyBackgroundOperationStateChanged();
		}

		/**
		 * The resulting decision is -1 (cannot render: drop output and stop), 0 (nothing to do) or
		 * 1 (schedule a delayed task). Example: on detach mAttachedToWindow is false, so mWillWork
		 * is false, value stays -1 and all output is recycled.
		 */
		public void trigger() {
			final int next_task_timeout;
			{
				int value = -1;
				// Each ch* flag compares the snapshot with the live view field before overwriting
				// it, so the flags describe what changed since the previous trigger.
				mEnabled = mAttachedToWindow;
				final boolean chImage = mRenderContext.mImage != mImage;
				mRenderContext.mImage = mImage;
				final boolean chImageScreenSize = !mRenderContext.mImageScreenSize.equals(mImageScreenSize);
				mRenderContext.mImageScreenSize.set(mImageScreenSize.x, mImageScreenSize.y);
				final boolean chViewport = !mRenderContext.mViewport.equals(mRectLayout);
				mRenderContext.mViewport.set(mRectLayout);
				final boolean chImageCropOriginScreen = !mRenderContext.mImageCropOriginScreen.equals(mImageCropOriginScreen);
				mRenderContext.mImageCropOriginScreen.set(mImageCropOriginScreen.x, mImageCropOriginScreen.y);
				final boolean chFilter = mRenderContext.mFilter != mFilter;
				mRenderContext.mFilter = mFilter;
				final boolean chFilterParams = !AndroidUtils.bundleEquals(mRenderContext.mFilterParams, mFilterParams);
				// A cloned bundle keeps later edits to the view's mFilterParams from altering this
				// snapshot without a trigger.
				mRenderContext.mFilterParams = mFilterParams != null ? (Bundle)mFilterParams.clone() : null;
				boolean willWork = false;
				boolean willScaleFilter = false;
				boolean willCut = false;
				if (mEnabled && mRenderContext.canDraw()) {
					willWork = true;
					if (mRenderContext.mFilter != null) {
						// Cut-invariant filters are run once on the whole scaled image, which can
						// then be panned freely; other filters are run only on the visible cut,
						// which must be redone whenever the viewport or crop origin moves.
						if (mRenderContext.mFilter.getType().mCutInvariant) {
							willScaleFilter = true;
						} else {
							willCut = true;
						}
					}
				}
				mWillWork = willWork;
				mRenderContext.mWillScaleFilter = willScaleFilter;
				mRenderContext.mWillCut = willCut;
				if (!mWillWork) {
				} else
				if (chImage || chImageScreenSize || chViewport || chImageCropOriginScreen
						|| chFilter || chFilterParams) {
					value = 1; // everything has changed - let's run new task ASAP
					if (chImage || chImageScreenSize) {
						// A new image or a new screen size makes every output stale, including the
						// scaled copy.
						mRenderContext.resetOutput(); // it's not allowed to see old render at all
					} else {
						// changes are partial so we can generate new results bypassing some tasks.
						// we also show existing results to keep user interface reactive.
						boolean chOut = false;
						// The filtered full image survives only when the filter still runs on the
						// scaled image and neither filter nor parameters changed.
						if (mRenderContext.mWillScaleFilter && !chFilter && !chFilterParams) {
						} else {
							if (mRenderContext.resetImageScaledFiltered()) {
								chOut = true;
							}
						}
						// The cut survives only when cutting still applies and neither the filter,
						// its parameters, the viewport nor the crop origin changed.
						if (mRenderContext.mWillCut && !chFilter && !chFilterParams
								&& !chViewport && !chImageCropOriginScreen) {
						} else {
							if (mRenderContext.resetImageCut()) {
								chOut = true;
							}
						}
						if (mRenderContext.needMoreOutput()) {
						} else {
							value = 0; // we have everything, we don't need to schedule anything
							if (mAttachedToWindow && chOut) {
								invalidate();
							}
						}
					}
				} else {
					value = 0;
					// Nothing changed, but output may still be missing, e.g. after a task failed;
					// a task is scheduled only if none is running or pending, so repeated triggers
					// do not restart a task in progress.
					if (mRenderContext.needMoreOutput() && mTask == null && !mHandler.hasMessages(MESSAGE_RENDER)) {
						value = 1; // output is incomplete and nothing is pending
					}
				}
				next_task_timeout = value;
			}

			if (next_task_timeout < 0) {
				mRenderContext.resetOutput();
				stopTask();
			} else
			if (next_task_timeout > 0) {
				scheduleTask(false);
			}
		}

		/**
		 * Paints from the snapshot, not from the view's live fields, so what is drawn always
		 * matches the stored outputs.
		 */
		public void draw(Canvas canvas, Paint paint) {
			mRenderContext.draw(canvas, paint);
		}

		public boolean isRenderingInProgress() {
			return mTask != null;
		}
	}

	/**
	 * Everything a render needs plus its outputs; the Renderer owns one for display and each task
	 * works on a copy that shares input and output bitmaps until applyOutput reconciles them.
	 */
	private static class RenderContext {
		public Bitmap mImage;
		/**
		 * Pixel size of the image after screen scaling; the scaled bitmap is created at exactly
		 * this size.
		 */
		public Point mImageScreenSize;
		public Rect mViewport;
		/**
		 * Offset of the viewport into the scaled image, in screen pixels.
		 */
		public Point mImageCropOriginScreen;

		public Filter mFilter;
		public Bundle mFilterParams;
		public boolean mWillScaleFilter; // scaled image will be run by filter
		/**
		 * Set when the filter must run on the visible cut instead of the whole scaled image.
		 */
		public boolean mWillCut;

		public Bitmap mImageScaled;
		public Bitmap mImageScaledFiltered; // result of filter executed on mImageScaled
		/**
		 * Filter result for the visible part only, already sized to the clipped viewport.
		 */
		public Bitmap mImageCut;

		public RenderContext() {
			mImageScreenSize = new Point();
			mViewport = new Rect();
			mImageCropOriginScreen = new Point();
		}

		/**
		 * Shares bitmaps and the filter bundle by reference; only the point and rect holders are
		 * new objects.
		 */
		public RenderContext(RenderContext src) {
			this();
			if (src != null) {
				mImage = src.mImage;
				mImageScreenSize.set(src.mImageScreenSize.x, src.mImageScreenSize.y);
				mViewport.set(src.mViewport);
				mImageCropOriginScreen.set(src.mImageCropOriginScreen.x, src.mImageCropOriginScreen.y);
				mFilter = src.mFilter;
				mFilterParams = src.mFilterParams;
				mWillScaleFilter = src.mWillScaleFilter;
				mWillCut = src.mWillCut;
				mImageScaled = src.mImageScaled;
				mImageScaledFiltered = src.mImageScaledFiltered;
				mImageCut = src.mImageCut;
			}
		}

		/**
		 * Recycles the cut only when it is not the same object as the scaled or source bitmap,
		 * which are still in use; returns whether anything was dropped so the caller knows a
		 * redraw is due.
		 */
		public boolean resetImageCut() {
			boolean willReset = false;
			if (mImageCut != null) {
				willReset = true;
				if (mImageCut != mImageScaled && mImageCut != mImage) {
					mImageCut.recycle();
				}
				mImageCut = null;
			}
			return willReset;
		}

		public boolean resetImageScaledFiltered() {
			boolean willReset = false;
			if (mImageScaledFiltered != null) {
				willReset = true;
				if (mImageScaledFiltered != mImageScaled && mImageScaledFiltered != mImage) {
					mImageScaledFiltered.recycle();
				}
				mImageScaledFiltered = null;
			}
			return willReset;
		}

		/**
		 * Drops all three outputs; the source image belongs to the view and is never recycled
		 * here.
		 */
		public void resetOutput() {
			resetImageCut();
			resetImageScaledFiltered();
			if (mImageScaled != null) {
				if (mImageScaled != mImage) {
					mImageScaled.recycle();
				}
				mImageScaled = null;
			}
		}

		/**
		 * True when the scaled image is missing, or the selected filter path has not produced its
		 * result yet.
		 */
		public boolean needMoreOutput() {
			return mImageScaled == null
					|| (mWillScaleFilter && mImageScaledFiltered == null)
					|| (mWillCut && mImageCut == null);
		}

		/**
		 * For each slot that differs, takes the task's bitmap and keeps the old one; an old bitmap
		 * is recycled only if it is not the old scaled image (recycled separately), the new scaled
		 * image, or the source. Example: the task kept the same scaled image and added a cut, so
		 * only the previous cut, if any, is recycled.
		 */
		public boolean applyOutput(RenderContext src) {
			boolean chOut = false;
			Bitmap imageScaledPrev = null;
			Bitmap imageScaledFilteredPrev = null;
			Bitmap imageCutPrev = null;
			if (mImageScaled != src.mImageScaled) {
				chOut = true;
				imageScaledPrev = mImageScaled;
				mImageScaled = src.mImageScaled;
			}
			if (mImageScaledFiltered != src.mImageScaledFiltered) {
				chOut = true;
				imageScaledFilteredPrev = mImageScaledFiltered;
				mImageScaledFiltered = src.mImageScaledFiltered;
			}
			if (mImageCut != src.mImageCut) {
				chOut = true;
				imageCutPrev = mImageCut;
				mImageCut = src.mImageCut;
			}

			if (imageCutPrev != null && imageCutPrev != imageScaledPrev
					&& imageCutPrev != mImageScaled && imageCutPrev != mImage) {
				imageCutPrev.recycle();
			}
			if (imageScaledFilteredPrev != null && imageScaledFilteredPrev != imageScaledPrev
					&& imageScaledFilteredPrev != mImageScaled && imageScaledFilteredPrev != mImage) {
				imageScaledFilteredPrev.recycle();
			}
			if (imageScaledPrev != null && imageScaledPrev != mImage) {
				imageScaledPrev.recycle();
			}

			return chOut;
		}

		/**
		 * Filtering or cutting the view's image always starts from this bitmap, so it is created
		 * on whatever thread first needs it: the task, or draw on the UI thread.
		 */
		private void generateScaledImage() {
			if (mImageScaled == null) {
				mImageScaled = Bitmap.createScaledBitmap(mImage, mImageScreenSize.x, mImageScreenSize.y, true);
			}
		}

		/**
		 * Runs on the task's thread; exceptions propagate to TaskRender, which logs them, and the
		 * temporary cut source is recycled in all cases.
		 */
		public void generateOutput() {
			Bitmap imgCutSrc = null;
			try {
				generateScaledImage();
				if (mWillScaleFilter) {
					mImageScaledFiltered = mFilter.execute(mImageScaled, mFilterParams);
				} else
				if (mWillCut) {
					// The viewport shifted by the crop origin gives the visible area in
					// scaled-image pixels, clipped to the image; e.g. viewport (0,0,1080,1080)
					// with origin (135,0) on a 1350x1080 image cuts (135,0,1215,1080).
					Rect rect_cut_src = new Rect(mViewport);
					rect_cut_src.offset(mImageCropOriginScreen.x, mImageCropOriginScreen.y);
					// do not go beyond borders!
					if (rect_cut_src.left < 0) {
						rect_cut_src.left = 0;
					}
					if (rect_cut_src.right > mImageScreenSize.x) {
						rect_cut_src.right = mImageScreenSize.x;
					}
					if (rect_cut_src.top < 0) {
						rect_cut_src.top = 0;
					}
					if (rect_cut_src.bottom > mImageScreenSize.y) {
						rect_cut_src.bottom = mImageScreenSize.y;
					}
					// An image entirely outside the viewport yields an empty rect, and then no cut
					// is made.
					if (!rect_cut_src.isEmpty()) {
						Rect rect_cut_dst = new Rect(0, 0, rect_cut_src.width(), rect_cut_src.height());
						imgCutSrc = Bitmap.createBitmap(rect_cut_dst.right, rect_cut_dst.bottom, Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(imgCutSrc);
						c.drawBitmap(mImageScaled, rect_cut_src, rect_cut_dst, new Paint(Paint.DITHER_FLAG));
						mImageCut = mFilter.execute(imgCutSrc, mFilterParams);
					}
				}
			} finally {
				if (imgCutSrc != null) {
					imgCutSrc.recycle();
				}
			}
		}

		/**
		 * The three conditions mirror what draw and generateOutput need to create a scaled bitmap
		 * and a non-empty source rect.
		 */
		public boolean canDraw() {
			boolean out = false;
			if (mImage != null && !mViewport.isEmpty()
					&& mImageScreenSize.x > 0 && mImageScreenSize.y > 0) {
				out = true;
			}
			return out;
		}

		/**
		 * Prefers the cut, which is drawn unscaled at its top-left, then the filtered full image,
		 * then the plain scaled one. rect_dst is rect_src shifted back by the crop origin, so with
		 * origin (135,0) source (135,0,1215,1080) lands at (0,0,1080,1080).
		 */
		public void draw(Canvas canvas, Paint paint) {
			if (canDraw()) {
				generateScaledImage();
				Rect rect_src = new Rect(mViewport);
				rect_src.offset(mImageCropOriginScreen.x, mImageCropOriginScreen.y);
				// do not go beyond borders!
				if (rect_src.left < 0) {
					rect_src.left = 0;
				}
				if (rect_src.right > mImageScreenSize.x) {
					rect_src.right = mImageScreenSize.x;
				}
				if (rect_src.top < 0) {
					rect_src.top = 0;
				}
				if (rect_src.bottom > mImageScreenSize.y) {
					rect_src.bottom = mImageScreenSize.y;
				}
				if (!rect_src.isEmpty()) {
					Rect rect_dst = new Rect(rect_src);
					rect_dst.offset(-mImageCropOriginScreen.x, -mImageCropOriginScreen.y);
					if (mImageCut != null) {
						canvas.drawBitmap(mImageCut, rect_dst.left, rect_dst.top, paint);
					} else {
						Bitmap image = mImageScaledFiltered != null ? mImageScaledFiltered : mImageScaled;
						canvas.drawBitmap(image, rect_src, rect_dst, paint);
					}
				}
			}
		}
	}

	/**
	 * Background job for one RenderContext copy: frees engine memory around generateOutput and
	 * hands the copy back to its Renderer unless cancelled or disconnected.
	 */
	private static class TaskRender extends AsyncTaskCompat<Void, Void, Void> {
		private Renderer mOwner;
		private RenderContext mRenderContext;
		private RenderEngine mRenderEngine;

		public TaskRender(Renderer owner, RenderContext context, RenderEngine renderEngine) {
			mOwner = owner;
			mRenderContext = context;
			mRenderEngine = renderEngine;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mRenderEngine.tryToFreeMemory();
				mRenderContext.generateOutput();
				mRenderEngine.tryToFreeMemory();
			} catch(Throwable exception) {
				Log.e("ComposerView::TaskRender::doInBackground: failed", exception);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled() && mOwner != null) {
				mOwner.onTaskCompleted(mRenderContext);
			}
		}

		public void disconnectFromOwner() {
			mOwner = null;
		}
	}

	/**
	 * Message id of the delayed selection reset posted on mHandler.
	 */
	private static final int MESSAGE_RESET_SELECTION = 1;
	/**
	 * Milliseconds a selected line stays selected after the finger lifts.
	 */
	private static final int TIMEOUT_RESET_SELECTION = 2000;

	private static final int TEXT_ZOOM_START_DISTANCE = 10; // in pixels
	private static final int DRAG_START_DISTANCE = TEXT_ZOOM_START_DISTANCE; // in pixels
	/**
	 * Smoothed moves of this many pixels or fewer on both axes are ignored by drag and pan.
	 */
	private static final int DRAG_APERTURE = 5; // in pixels

	private Handler mHandler;
	private Owner mOwner;
	private View mBtnRemove;
	/**
	 * Square area actually used for drawing, centred inside the padding; empty until the first
	 * layout.
	 */
	private Rect mRectLayout;
	/**
	 * mRectLayout minus the scaled text padding; lines are clipped to it, and it is emptied to
	 * mark line layout as stale.
	 */
	private Rect mRectText;
	/**
	 * Shown only while there is no image and no line.
	 */
	private Bitmap mImageInstructions;
	private Bitmap mImage;
	private RenderEngine mRenderEngine;
	private Filter mFilter;
	private Bundle mFilterParams;
	private ImageScale mImageScale;
	private Point mImageScreenSize;
	/**
	 * Effective image scale in screen pixels, including calcScale.
	 */
	private PointF mImageScaleScreen;
	/**
	 * Allowed values of mImageCropOriginScreen: 0..excess when the scaled image is larger than the
	 * square on an axis, -shortfall..0 when it is smaller.
	 */
	private Rect mImageCropOriginScreenRange;
	/**
	 * Pan offset in screen pixels; the single source from which mImageCropOrigin is derived during
	 * layout and panning.
	 */
	private Point mImageCropOriginScreen;
	/**
	 * Logical (480-based) counterpart of the screen crop origin, exchanged with callers through
	 * get/setImageCropOrigin.
	 */
	private Point mImageCropOrigin;
	private float mImageBrightness;

	private Paint mPaintImage;

	private int mTextColor;
	private int mTextPressedColor;
	private int mDragBackColor;
	/**
	 * Shared base paint for all lines; each TextLine copies it in calcLayout.
	 */
	private CustomTextPaint mPaintLine;
	private Paint mPaintFrame;

	private ArrayList<TextLine> mLines;
	/**
	 * Index into mLines of the selected line, or -1.
	 */
	private int mSelectedIndex;
	private TextZoom mTextZoomInfo;
	private DragInfo mDragInfo;
	private PanInfo mPanInfo;

	private Toast mToastHintZoom;

	private Renderer mRenderer;
	private boolean mAttachedToWindow; // tracks attach/detach state of this view

	/**
	 * Keeps the view square when it can: exact specs are used as given; with both unspecified it
	 * takes the shorter display side for both; with one unspecified the other size is used for
	 * both. Otherwise a non-exact width becomes min(width, height), e.g. AT_MOST 1080 x AT_MOST
	 * 1920 measures 1080 x 1920, and calcLayout later centres a 1080 square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int out_w = -1;
		int out_h = -1;

		int w_mode = MeasureSpec.getMode(widthMeasureSpec);
		int w_size = MeasureSpec.getSize(widthMeasureSpec);
		int h_mode = MeasureSpec.getMode(heightMeasureSpec);
		int h_size = MeasureSpec.getSize(heightMeasureSpec);

		if (w_mode == MeasureSpec.EXACTLY && h_mode == MeasureSpec.EXACTLY) {
			out_w = w_size;
			out_h = h_size;
		} else {
			if (w_mode == MeasureSpec.UNSPECIFIED && h_mode == MeasureSpec.UNSPECIFIED) {
				Context context = getContext();
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				out_w = Math.min(metrics.widthPixels, metrics.heightPixels);
				out_h = out_w;
			} else {
				if (h_mode == MeasureSpec.UNSPECIFIED) {
					out_w = w_size;
					out_h = out_w;
				} else {
					if (w_mode == MeasureSpec.UNSPECIFIED) {
						out_h = h_size;
						out_w = out_h;
					} else {
						switch(w_mode) {
							case MeasureSpec.EXACTLY:
								out_w = w_size;
								break;
							default:
								out_w = Math.min(w_size, h_size);
								break;
						}
						out_h = h_size;
					}
				}
			}
		}
		setMeasuredDimension(out_w, out_h);

		// The remove button may use at most a quarter of each dimension.
		if (hasLineUi()) {
			int spec_w = MeasureSpec.makeMeasureSpec(out_w / 4, MeasureSpec.AT_MOST);
			int spec_h = MeasureSpec.makeMeasureSpec(out_h / 4, MeasureSpec.AT_MOST);
			mBtnRemove.measure(spec_w, spec_h);
		}
	}

	/**
	 * Child layout is not computed here; the button keeps the left/top that showLineUi gave it and
	 * only takes its measured size.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		calcLayout();

		if (hasLineUi()) {
			// btn_remove doesn't participate in main layout logic
			int l2 = mBtnRemove.getLeft();
			int t2 = mBtnRemove.getTop();
			mBtnRemove.layout(l2, t2, l2 + mBtnRemove.getMeasuredWidth(),
					 t2 + mBtnRemove.getMeasuredHeight());
		}

		// Layout can move the selected line, so a visible button is re-anchored to it.
		if (isLineSelected() && isLineUiShown()) {
			// also we take care about line-ui
			showLineUi();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until a layout has produced a non-empty square.
		if (isLayoutValid()) {
			// clean canvas
			canvas.clipRect(mRectLayout, Region.Op.INTERSECT);
			canvas.drawColor(0xFF000000);

			if (mImageInstructions != null && mImage == null && mLines.size() <= 0) {
				// instruction image is stretched to the layout rect
				Rect rectSrc = new Rect(0, 0,
						mImageInstructions.getWidth(), mImageInstructions.getHeight());
				canvas.drawBitmap(mImageInstructions, rectSrc, mRectLayout, null);
			}

			// draw image
			mRenderer.draw(canvas, mPaintImage);

			if (isLayoutTextValid()) {
				canvas.clipRect(mRectText, Region.Op.INTERSECT);

				// draw 'inactive' lines
				final boolean dragging = isDragActive();
				// The dragged line, or else the selected one, is skipped in the loop and painted
				// last so it appears on top.
				final int line_active = dragging ? mDragInfo.mLine : mSelectedIndex;
				int line_count = mLines.size();
				for(int i = 0; i < line_count; i++) {
					if (i == line_active) {
						continue;
					}
					TextLine line = mLines.get(i);
					if (line.isLayoutValid() && Rect.intersects(mRectText, line.mRect)) {
						canvas.save();
						try {
							canvas.clipRect(line.mRect, Region.Op.INTERSECT);
							canvas.translate(line.mRect.left, line.mRect.top);

							// line-specific custom settings
							line.mPaint.setColor(mTextColor);

							line.mLayout.draw(canvas);
						} finally {
							canvas.restore();
						}
					}
				}

				// draw active line (if exists)
				if (line_active >= 0) {
					TextLine line = mLines.get(line_active);
					Rect rc_target = line.mRect;
					// The dragged line is drawn at its rect plus the finger's smoothed travel, not
					// moved in mLines until the drop.
					if (dragging) {
						rc_target = new Rect(line.mRect);
						int x_delta = mDragInfo.mPointCurrent.x - mDragInfo.mPointStart.x;
						int y_delta = mDragInfo.mPointCurrent.y - mDragInfo.mPointStart.y;
						rc_target.offset(x_delta, y_delta);

						int x_delta_corrected = x_delta;
						int y_delta_corrected = y_delta;
						// Each axis is pulled back so the rect stays in mRectText; e.g. right edge
						// 950, text right 1000, delta 80 gives 1030, 30 too far, so the delta
						// becomes 50. The max/min with 0 keeps an already overflowing line from
						// being pushed further the other way.
						if (x_delta_corrected > 0) {
							if (rc_target.right > mRectText.right) {
								x_delta_corrected = Math.max(0, x_delta_corrected - (rc_target.right - mRectText.right));
							}
						} else
						if (x_delta_corrected < 0) {
							if (rc_target.left < mRectText.left) {
								x_delta_corrected = Math.min(0, x_delta_corrected - (rc_target.left - mRectText.left));
							}
						}
						if (y_delta_corrected > 0) {
							if (rc_target.bottom > mRectText.bottom) {
								y_delta_corrected = Math.max(0, y_delta_corrected - (rc_target.bottom - mRectText.bottom));
							}
						} else
						if (y_delta_corrected < 0) {
							if (rc_target.top < mRectText.top) {
								y_delta_corrected = Math.min(0, y_delta_corrected - (rc_target.top - mRectText.top));
							}
						}
						if (x_delta != x_delta_corrected || y_delta != y_delta_corrected) {
							// don't allow target rect to be out of allowed area
							rc_target.set(line.mRect);
							rc_target.offset(x_delta_corrected, y_delta_corrected);
						}

						// The clamped top-left is stored here so ACTION_UP drops the line exactly
						// where it was last drawn.
						mDragInfo.setPointDrop(rc_target.left, rc_target.top);
					}

					if (Rect.intersects(mRectText, rc_target)) {
						// The rounded frame marks a selected line; it is left out while dragging.
						if (!dragging) {
							// draw also frame window
							mPaintFrame.setColor(mDragBackColor);
							RectF rcFrame = new RectF(rc_target);
							rcFrame.inset(-2, -2);
							canvas.drawRoundRect(rcFrame, 5, 5, mPaintFrame);
						}

						// draw itself
						canvas.save();
						try {
							canvas.clipRect(rc_target, Region.Op.INTERSECT);
							canvas.translate(rc_target.left, rc_target.top);

							// line-specific custom settings
							line.mPaint.setColor(mTextPressedColor);

							line.mLayout.draw(canvas);
						} finally {
							canvas.restore();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Log.d("ComposerView::onFinishInflate:: has="+hasLineUi());		
		// Covers the button when it is declared as an inflated child, since the constructor ran
		// before children existed.
		initLineUi();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedToWindow = true;
		// Attachment enables rendering, so the renderer re-evaluates whether to schedule a task.
		mRenderer.trigger();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before trigger so the renderer sees itself disabled, recycles its output and
		// stops any task; pending selection resets are then removed.
		mAttachedToWindow = false;
		mRenderer.trigger();
		resetSelection();
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Every down, move and pointer-up is consumed; only ACTION_CANCEL and other actions fall
	 * through to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean out = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			out = true;
			// Two or more pointers start a pinch zoom when lines exist; otherwise a second finger
			// cancels selection and pan.
			if (tryStartTextZoom(event)) {
			} else
			if (event.getPointerCount() > 1) {
				// do not support multiple touch unless text-zoom
				resetSelection();
				stopPan();
			} else {
				// activate next line?
				int x = Math.round(event.getX());
				int y = Math.round(event.getY());
				// A touch outside all lines clears the selection and may start panning the image.
				int line = indexOfLineAtPoint(x, y);
				if (line < 0) {
					resetSelection();
					tryStartPan(x, y);
				} else {
					int selectedPrev = mSelectedIndex;
					// Re-selecting keeps the line selected; the zoom hint toast appears only when
					// a different line becomes selected.
					if (selectLine(line)) {
						// do not destroy line selection
						unscheduleResetSelection();
						hideLineUi();
						if (mSelectedIndex != selectedPrev) {
							showToastHintTextZoom();
						}
						mDragInfo = new DragInfo(line, new Point(x, y));
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			out = true;
			if (isTextZoomActive()) {
				trackTextZoom(event);
			} else
			if (mDragInfo != null) {
				int x = Math.round(event.getX());
				int y = Math.round(event.getY());
				// A drag becomes active on the first smoothed move beyond the start distance; the
				// button is hidden then because it would not follow the line.
				if (!isDragActive() && mDragInfo.start(x, y)) {
					hideLineUi();
					invalidate();
				}
				if (mDragInfo.move(x, y)) {
					invalidate();
				}
			} else
			if (mPanInfo != null) {
				// The first move after touching empty space starts the pan, with a click sound and
				// the selection cleared.
				if (!mPanInfo.mActive) {
					mPanInfo.mActive = true;
					playSoundEffect(SoundEffectConstants.CLICK);
					resetSelection();
				}
				Point delta = mPanInfo.move(Math.round(event.getX()), Math.round(event.getY()));
				if (delta != null) {
					// Dragging the finger right moves the image right, so the crop origin moves
					// the opposite way and is then clamped to mImageCropOriginScreenRange.
					Point pointCropOrigin = new Point(mImageCropOriginScreen);
					pointCropOrigin.offset(-delta.x, -delta.y);
					if (pointCropOrigin.x < mImageCropOriginScreenRange.left) {
						pointCropOrigin.x = mImageCropOriginScreenRange.left;
					} else
					if (pointCropOrigin.x > mImageCropOriginScreenRange.right) {
						pointCropOrigin.x = mImageCropOriginScreenRange.right;
					}
					if (pointCropOrigin.y < mImageCropOriginScreenRange.top) {
						pointCropOrigin.y = mImageCropOriginScreenRange.top;
					} else
					if (pointCropOrigin.y > mImageCropOriginScreenRange.bottom) {
						pointCropOrigin.y = mImageCropOriginScreenRange.bottom;
					}
					if (!mImageCropOriginScreen.equals(pointCropOrigin)) {
						mImageCropOriginScreen = pointCropOrigin;
						updateImageCropOrigin();
						mRenderer.trigger();
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			if (isDragActive()) {
				int x = Math.round(event.getX());
				int y = Math.round(event.getY());
				// A drop outside the text area, or before any dragged frame was drawn, leaves the
				// line where it was.
				if (isLayoutTextValid() && mRectText.contains(x, y)) {
					if (mDragInfo.mPointDrop != null) {
						TextLine line = mLines.remove(mDragInfo.mLine);
						// Moving the line to the end of the list also makes it win hit tests in
						// indexOfLineAtPoint, which searches from the end.
						mLines.add(line); // active line must be topmost (in Z-order) to be draggable

						line.mRect.offsetTo(mDragInfo.mPointDrop.x, mDragInfo.mPointDrop.y);

						// let's map screen position to logic one
						float scale = calcScale();
						line.mPos.x = Math.round((line.mRect.centerX() - mRectLayout.left) / scale);
						line.mPos.y = Math.round((line.mRect.top - mRectLayout.top) / scale);

						invalidate();
						if (mOwner != null) {
							mOwner.onLinesChanged();
						}
					}
				}
				resetSelection();
			} else
			if (isLineSelected()) {
				showLineUi();
				scheduleResetSelection();
			}
			// These stops run on each pointer-up, so lifting either finger ends a pinch zoom.
			stopDrag();
			stopTextZoom();
			stopPan();
			break;
		case MotionEvent.ACTION_CANCEL:
			resetSelection();
			stopPan();
			break;
		}
		if (!out) {
			out = super.onTouchEvent(event);
		}
		return out;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		initLineUi();
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		initLineUi();
	}

	private void init() {
		// ViewGroup skips onDraw unless this flag is cleared.
		setWillNotDraw(false);

		// user configuration
		mRenderEngine = new RenderEngine(getContext(), new LyricArt());
		mImageScale = new ImageScale();
		mImageScreenSize = new Point();
		mImageScaleScreen = new PointF(1, 1);
		mImageCropOriginScreenRange = new Rect();
		mImageCropOriginScreen = new Point();
		mImageCropOrigin = new Point();
		mTextColor = 0xFFFFFFFF;
		mTextPressedColor = 0xFF0000FF;
		mDragBackColor = 0xFFCCCCCC;

		mLines = new ArrayList<TextLine>();
		mSelectedIndex = -1;

		mPaintLine = new CustomTextPaint();
		mPaintFrame = new Paint();
		mPaintFrame.setStyle(Paint.Style.FILL);
		mPaintImage = new Paint(Paint.DITHER_FLAG);
		mRectLayout = new Rect();
		mRectText = new Rect();

		// Handler on the thread that creates the view; it only handles the delayed selection
		// reset.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what) {
				case MESSAGE_RESET_SELECTION:
					resetSelection();
					break;
				default:
					super.dispatchMessage(msg);
				}
			}
		};
		// Created after all fields that trigger reads, since calcLayout and the attach handler
		// call into it.
		mRenderer = new Renderer();

		initLineUi();
		setOnHierarchyChangeListener(this);
	}

	/**
	 * Looks the remove button up among children; a newly found button starts hidden and forces a
	 * layout so onMeasure sizes it, and the click listener of the previously found button is
	 * cleared.
	 */
	private void initLineUi() {
		// there's no locking mechanism to guarantee this method isn't started more than once simult.

		final boolean hadLineUi = hasLineUi();
		final View prevBtnRemove = mBtnRemove;

		mBtnRemove = findViewById(R.id.lyricart_composerview_btn_remove);
		if (hasLineUi() && !hadLineUi) {
			hideLineUi();
			requestLayout();
		}

		if (hadLineUi) {
			ViewUtil.setOnClickListener(prevBtnRemove, null);
		}
	}

	private boolean isLayoutValid() {
		return !mRectLayout.isEmpty();
	}

	private boolean isLayoutTextValid() {
		return isLayoutValid() && !mRectText.isEmpty();
	}

	/**
	 * Example: a 1080 px square gives 2.25 px per logical unit.
	 */
	private float calcScale() {
		// original config data is in x480 resolution
		return isLayoutValid() ? mRectLayout.width() / 480.0f : 1.0f;
	}

	/**
	 * Recomputes the square, image scale and crop range, text rect and every line rect in that
	 * order, then lets the renderer react; each later step reads what the earlier one produced.
	 */
	private void calcLayout() {
		mRectLayout.left = getPaddingLeft();
		mRectLayout.right = getWidth() - getPaddingRight();
		mRectLayout.top = getPaddingTop();
		mRectLayout.bottom = getHeight() - getPaddingBottom();

		if (!mRectLayout.isEmpty()) {
			int size_w = mRectLayout.width();
			int size_h = mRectLayout.height();
			int size;
			// Example: 1080 x 1920 content gives a 1080 square shifted down by 420.
			if (size_w < size_h) {
				size = size_w;
				mRectLayout.top += (size_h - size) / 2;
				mRectLayout.bottom = mRectLayout.top + size;
			} else
			if (size_w > size_h) {
				size = size_h;
				mRectLayout.left += (size_w - size) / 2;
				mRectLayout.right = mRectLayout.left + size;
			} else {
				size = size_w;
			}

			// let's check our image size
			float scale = calcScale();
			{
				PointF img_size = new PointF();
				PointF img_scale = new PointF(1, 1);
				Rect img_crop_range = new Rect();
				if (mImage != null) {
					img_scale = mRenderEngine.calcScaleEffective(mImageScale,
							mImage.getWidth(), mImage.getHeight(), img_size);

					img_scale.x *= scale;
					img_scale.y *= scale;
					img_size.x *= scale;
					img_size.y *= scale;

					// The crop range is the scaled image size minus the square; e.g. 1350 wide in
					// a 1080 square allows origin x 0..270, while 900 wide gives -180..0 so the
					// smaller image can be panned within the square.
					img_crop_range.right = Math.round(img_size.x) - size;
					img_crop_range.bottom = Math.round(img_size.y) - size;
					if (img_crop_range.right < 0) {
						img_crop_range.left = img_crop_range.right;
						img_crop_range.right = 0;
					}
					if (img_crop_range.bottom < 0) {
						img_crop_range.top = img_crop_range.bottom;
						img_crop_range.bottom = 0;
					}
				}
				mImageScreenSize.set(Math.round(img_size.x), Math.round(img_size.y));
				mImageScaleScreen.set(img_scale);
				mImageCropOriginScreenRange.set(img_crop_range);

				// The existing crop origin is clamped into the new range so a resize or image
				// change cannot leave it outside.
				mImageCropOriginScreen.x = Math.min(
						Math.max(mImageCropOriginScreenRange.left, mImageCropOriginScreen.x),
						mImageCropOriginScreenRange.right);
				mImageCropOriginScreen.y = Math.min(
						Math.max(mImageCropOriginScreenRange.top, mImageCropOriginScreen.y),
						mImageCropOriginScreenRange.bottom);
				updateImageCropOrigin(); // let's update image crop origin in one place (here)
			}

			// calculate text layout
			{
				mRectText.set(mRectLayout);

				Rect paddings = new Rect(Config.TEXT_PADDING);
				// At a 480 px square the scale is 1 and the configured paddings apply unchanged.
				if (size != 480) {
					// scale paddings
					paddings.left = Math.round(paddings.left * scale);
					paddings.top = Math.round(paddings.top * scale);
					paddings.right = Math.round(paddings.right * scale);
					paddings.bottom = Math.round(paddings.bottom * scale);
				}

				mRectText.left += paddings.left;
				mRectText.top += paddings.top;
				mRectText.right -= paddings.right;
				mRectText.bottom -= paddings.bottom;

				if (!mRectText.isEmpty()) {
					// update paint scale
					mPaintLine.setTextSizeScale(scale);
					mPaintLine.calcTextSizeEffective();

					int text_width = mRectText.width();
					int lines_count = mLines.size();
					for(int i = 0; i < lines_count; i++) {
						TextLine info = mLines.get(i);

						info.calcLayout(text_width, mPaintLine);
						info.calcRect(mRectLayout);
					}
				}
			}
		}

		mRenderer.trigger();
	}

	private void resetSelection() {
		resetSelection(false);
	}

	/**
	 * noZoomCheck leaves an ongoing pinch zoom running; trackTextZoom relies on this when a size
	 * change causes a text relayout in the middle of the gesture.
	 */
	private void resetSelection(boolean noZoomCheck) {
		unscheduleResetSelection();
		if (isLineSelected()) {
			mSelectedIndex = -1;
			invalidate();
		}
		hideLineUi();
		stopDrag();
		if (!noZoomCheck) {
			stopTextZoom();
		}
		hideToastHintTextZoom();
	}

	private void resetTextLayout() {
		resetTextLayout(false);
	}

	/**
	 * Emptying mRectText marks all line rects stale; hit tests, selection and drawing of lines
	 * stay off until onLayout runs calcLayout again.
	 */
	private void resetTextLayout(boolean noZoomCheck) {
		resetSelection(noZoomCheck);
		mRectText.setEmpty();
		requestLayout();
		invalidate();
	}

	///////////////////////////////////////////////
	// public API

	public Bitmap getImageInstructions() {
		return mImageInstructions;
	}

	public void setImageInstructions(Bitmap src) {
		if (mImageInstructions != src) {
			mImageInstructions = src;
			invalidate();
		}
	}

	public Bitmap getImage() {
		return mImage;
	}

	/**
	 * The image is referenced, not copied; resetImageLayout requests a layout that recomputes the
	 * scale and crop range for it.
	 */
	public void setImage(Bitmap value) {
		if (mImage != value) {
			mImage = value;
			resetImageLayout();
			mRenderer.trigger();
		}
	}

	public ImageScale getImageScale() {
		return mImageScale;
	}

	public void setImageScale(ImageScale value) {
		// A null scale is ignored, and the value is copied into the view's own object instead of
		// being kept.
		if (value != null && !mImageScale.equals(value)) {
			mImageScale.apply(value);
			resetImageLayout();
		}
	}

	public Point getImageCropOrigin() {
		return mImageCropOrigin;
	}

	/**
	 * Logical to screen conversion uses the current scale; the screen value is then passed to the
	 * renderer.
	 */
	public void setImageCropOrigin(Point pt) {
		if (pt != null && !mImageCropOrigin.equals(pt)) {
			mImageCropOrigin.set(pt.x, pt.y);
			updateImageCropOriginScreen();
			invalidate();
		}
	}

	/**
	 * Example: screen origin 270 at scale 2.25 gives logical 120.
	 */
	private void updateImageCropOrigin() {
		float scale = calcScale();
		mImageCropOrigin.x = Math.round(mImageCropOriginScreen.x / scale);
		mImageCropOrigin.y = Math.round(mImageCropOriginScreen.y / scale);
	}

	private void updateImageCropOriginScreen() {
		float scale = calcScale();
		mImageCropOriginScreen.x = Math.round(mImageCropOrigin.x * scale);
		mImageCropOriginScreen.y = Math.round(mImageCropOrigin.y * scale);

		// we need to regenerate crop image
		mRenderer.trigger();
	}

	public float getImageBrightness() {
		return mImageBrightness;
	}

	public void setImageBrightness(float value) {
		if (mImageBrightness != value) {
			mImageBrightness = value;
			// The brightness is applied as a colour filter on the image paint, so it takes effect
			// at draw time without a new render.
			mPaintImage.setColorFilter(mRenderEngine.createBrightnessCorrectionFilter(mImageBrightness));
			invalidate();
		}
	}

	public Filter getFilter() {
		return mFilter;
	}

	public Bundle getFilterParams() {
		return mFilterParams;
	}

	/**
	 * The filter is stored before setFilterParams triggers the renderer, so that trigger already
	 * sees the new filter with its parameters.
	 */
	public void setFilter(Filter filter, Bundle params) {
		mFilter = filter;
		setFilterParams(params); // will trigger mRenderer
		mRenderer.trigger();
	}

	public void setFilterParams(Bundle value) {
		// Bundle.clone is a shallow copy: the view gets its own mapping, while the values inside
		// are shared with the caller's bundle.
		mFilterParams = value != null ? (Bundle)value.clone() : null;
		mRenderer.trigger();
	}

	/**
	 * The shared base size, not counting a line's own size or the typeface offset.
	 */
	public int getTextSize() {
		return mPaintLine.getTextSizeBase();
	}

	public void setTextSize(int value) {
		setTextSize(value, false);
	}

	/**
	 * Only an actual change triggers a text relayout; the return value tells the zoom code whether
	 * to notify the Owner.
	 */
	private boolean setTextSize(int value, boolean noZoomCheck) {
		boolean out = mPaintLine.setTextSizeBase(value);
		if (out) {
			resetTextLayout(noZoomCheck);
		}
		return out;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public int getTextPressedColor() {
		return mTextPressedColor;
	}

	public int getDragBackColor() {
		return mDragBackColor;
	}

	public void setTextColors(int textColor, int textPressedColor, int dragBackColor) {
		mTextColor = textColor;
		mTextPressedColor = textPressedColor;
		mDragBackColor = dragBackColor;
		invalidate();
	}

	public Typeface getTypeface() {
		return mPaintLine.getTypeface();
	}

	public void setTypeface(Typeface value, int textSizeOffset) {
		boolean changed = mPaintLine.setTypeface(value, textSizeOffset);
		if (changed) {
			resetTextLayout();
		}
	}

	public int getLineCount() {
		return mLines.size();
	}

	/**
	 * A line's mTextSize of 0 is exported as is, meaning the line follows the shared size.
	 */
	public ArrayList<ArtText> exportLines() {
		ArrayList<ArtText> out = new ArrayList<ArtText>(mLines.size());
		for(TextLine line: mLines) {
			ArtText item = new ArtText();
			item.setText(line.mText);
			item.setPos(line.mPos);
			item.setFontSize(line.mTextSize);
			out.add(item);
		}
		return out;
	}

	/**
	 * Null or empty text is ignored. From the second line on, with a valid text layout, the new
	 * line is put into the first vertical gap that fits; otherwise the whole text layout is
	 * redone.
	 */
	public void addLine(String text) {
		if (!TextUtils.isEmpty(text)) {
			TextLine line = new TextLine();
			line.mText = text;
			mLines.add(line);

			// let's guess where to put new line
			boolean setPos = false;
			if (mLines.size() > 1 && isLayoutTextValid()) {
				float scale = calcScale();
				mPaintLine.setTextSizeScale(scale);
				mPaintLine.calcTextSizeEffective();
				line.calcLayout(mRectText.width(), mPaintLine);
				setPos = true;

				int line_height = line.mLayout.getHeight();
				if (line_height > 0) {
					// Existing lines only; the new line was already appended.
					int line_count = mLines.size() - 1; // remove last line
					int y_min = mRectText.top;
					int y_max = mRectText.bottom;

					// all used ordinates
					ArrayList<Pair<Integer, Integer>> lineOrdinates = new ArrayList<Pair<Integer, Integer>>(line_count);
					for (int i = 0; i < line_count; i++) {
						TextLine now = mLines.get(i);
						if (now.isLayoutValid()) {
							int ord_0 = Math.max(y_min, now.mRect.top);
							int ord_1 = Math.min(y_max, now.mRect.bottom);
							if (ord_0 < ord_1) {
								lineOrdinates.add(new Pair<Integer, Integer>(ord_0, ord_1));
							}
						}
					}

					// check no-line region height
					boolean found = false;
					int y_last = y_min;
					int line_ordinates_count = lineOrdinates.size();
					if (line_ordinates_count > 0) {
						// sort items
						Collections.sort(lineOrdinates, new Comparator<Pair<Integer, Integer>>() {
							@Override
							public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
								int out = lhs.getKey() - rhs.getKey();
								if (out == 0) {
									out = lhs.getValue() - rhs.getValue();
								}
								return out;
							}
						});
						// add the last item since we have to check last region
						if (lineOrdinates.get(line_ordinates_count - 1).getValue() < y_max) {
							lineOrdinates.add(new Pair<Integer, Integer>(y_max, y_max));
							line_ordinates_count++;
						}

						// Example: text area 100..900, spans 150..200 and 300..350, line height
						// 80: the gap 100..150 is too small, y_last becomes 200, the gap 200..300
						// fits, so the line goes to y 200.
						for(int i = 0; i < line_ordinates_count; i++) {
							Pair<Integer, Integer> ord = lineOrdinates.get(i);
							int ord_beg = ord.getKey();
							int ord_end = ord.getValue();
							if (y_last < ord_beg) {
								// let's check if there's a room for new line
								if (ord_beg - y_last > line_height) {
									found = true;
									break;
								}
							}
							y_last = Math.max(y_last, ord_end);
						}

						// With no free gap, the new line is left to the full relayout at its
						// default position.
						if (!found) {
							setPos = false;
						} else {
							// let's use found position
							line.mPos.y = Math.round((y_last - mRectLayout.top) / scale);
						}
					}
				}
			}

			// When a gap was found, only the new line's rect is computed, avoiding a relayout of
			// all lines.
			if (setPos) {
				line.calcRect(mRectLayout);
				resetSelection();
				invalidate();
			} else {
				// fall back to a full text re-layout
				resetTextLayout();
			}
		}
	}
	
	/**
	 * Positions and sizes are taken as logical values; lines with null or empty text are skipped,
	 * and one relayout covers the whole batch.
	 */
	public void addLines(List<ArtText> lines) {
		if(lines != null) {
			boolean chLines = false;
			for(ArtText line_item: lines) {
				String text = line_item.getText();
				if (!TextUtils.isEmpty(text)) {
					TextLine line = new TextLine();
					line.mText = text;
					Point pos = line_item.getPos();
					line.mPos.set(pos.x, pos.y);
					line.mTextSize = line_item.getFontSize();

					mLines.add(line);
					chLines = true;
				}
			}
			if (chLines) {
				resetTextLayout();
			}
		}
	}

	public void clearLines() {
		if (mLines.size() > 0) {
			mLines.clear();
			resetTextLayout();
		}
	}

	/**
	 * Out-of-range indices are ignored; resetTextLayout also clears the selection, so
	 * mSelectedIndex never points past the shortened list.
	 */
	public void removeLine(int line) {
		Log.d("ComposerView::removeLine: idx="+line+" l.c="+mLines.size()+" sel="+mSelectedIndex);
		if (line >= 0 && line < mLines.size()) {
			mLines.remove(line);
			resetTextLayout();
		}
	}

	///////////////////////////////////////////////
	// Line Selection API

	private boolean isLineSelected() {
		return mSelectedIndex >= 0;
	}

	/**
	 * Any earlier pending reset is removed so only the newest timeout counts.
	 */
	private void scheduleResetSelection() {
		unscheduleResetSelection();
		mHandler.sendEmptyMessageDelayed(MESSAGE_RESET_SELECTION, TIMEOUT_RESET_SELECTION);
	}

	private void unscheduleResetSelection() {
		mHandler.removeMessages(MESSAGE_RESET_SELECTION);
	}

	/**
	 * Only a line with a computed rect on a valid text layout can be selected; any failure clears
	 * the selection instead of keeping an older one.
	 */
	private boolean selectLine(int index) {
		boolean out = false;
		if (index >= 0 && index < mLines.size() && isLayoutTextValid()) {
			TextLine line = mLines.get(index);
			if (!line.mRect.isEmpty()) {
				mSelectedIndex = index;
				invalidate();
				out = true;
			}
		}
		if (!out) {
			resetSelection();
		}
		return out;
	}

	private boolean hasLineUi() {
		return mBtnRemove != null;
	}

	private boolean isLineUiShown() {
		return hasLineUi() && mBtnRemove.getVisibility() == View.VISIBLE;
	}

	private void hideLineUi() {
		if (isLineUiShown()) {
			mBtnRemove.setVisibility(View.GONE);
		}
	}

	/**
	 * Centres the button on the top-right corner of the selected line and then shifts it into the
	 * square widened by the button's own padding. Example: line right 800, top 500, button 100 x
	 * 100 gives (750,450)-(850,550). Without a selected line or laid-out rect the button is
	 * hidden.
	 */
	private void showLineUi() {
		boolean bRemoveLine = true;
		if (hasLineUi() && isLayoutTextValid() && isLineSelected()) {
			TextLine line = mLines.get(mSelectedIndex);
			if (!line.mRect.isEmpty()) {
				bRemoveLine = false;

				int btn_height = mBtnRemove.getHeight();
				int btn_width = mBtnRemove.getWidth();
				Rect rectBounds = new Rect(mRectLayout);
				rectBounds.left -= mBtnRemove.getPaddingLeft();
				rectBounds.right += mBtnRemove.getPaddingRight();
				rectBounds.top -= mBtnRemove.getPaddingTop();
				rectBounds.bottom += mBtnRemove.getPaddingBottom();

				Rect rectBtn = new Rect();
				rectBtn.top = line.mRect.top - btn_height / 2;
				rectBtn.bottom = rectBtn.top + btn_height;
				rectBtn.right = line.mRect.right + btn_width / 2;
				rectBtn.left = rectBtn.right - btn_width;

				if (rectBtn.left < rectBounds.left) {
					rectBtn.offsetTo(rectBounds.left, rectBtn.top);
				} else
				if (rectBtn.right > rectBounds.right) {
					rectBtn.offsetTo(rectBounds.right - rectBtn.width(), rectBtn.top);
				}
				if (rectBtn.top < rectBounds.top) {
					rectBtn.offsetTo(rectBtn.left, rectBounds.top);
				} else
				if (rectBtn.bottom > rectBounds.bottom) {
					rectBtn.offsetTo(rectBtn.left, rectBounds.bottom - rectBtn.height());
				}

				mBtnRemove.layout(rectBtn.left, rectBtn.top, rectBtn.right, rectBtn.bottom);
				mBtnRemove.setVisibility(View.VISIBLE);
				// The listener reads mSelectedIndex when clicked, so it removes whatever line is
				// selected at that moment.
				ViewUtil.setOnClickListener(mBtnRemove, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("ComposerView::showLineUi::onClick: l.c="+mLines.size()+" sel="+mSelectedIndex);
						if (isLineSelected()) {
							removeLine(mSelectedIndex);
							if (mOwner != null) {
								mOwner.onLinesChanged();
							}
						}
					}
				});
			}
		}
		if (bRemoveLine) {
			hideLineUi();
		}
	}

	///////////////////////////////////////////////
	// Line hit testing and zoom hint

	private int indexOfLineAtPoint(int x, int y) {
		int out = -1;
		if (isLayoutTextValid() && mRectText.contains(x, y)) {
			int i = mLines.size() - 1;
			for(;i >= 0; i--) {
				TextLine line = mLines.get(i);
				if (line.mRect.contains(x, y)) {
					break;
				}
			}
			if (i >= 0) {
				out = i;
			}
		}
		return out;
	}

	private void hideToastHintTextZoom() {
		if (mToastHintZoom != null) {
			mToastHintZoom.cancel();
			mToastHintZoom = null;
		}
	}

	/**
	 * An Owner can suppress the hint and is told when it is shown; without an Owner the hint is
	 * always shown. The application context keeps the toast from holding on to this view's
	 * context.
	 */
	private void showToastHintTextZoom() {
		hideToastHintTextZoom();
		if (mOwner != null) {
			if (!mOwner.canShowZoomHint()) {
				return;
			}
			mOwner.onZoomHintShown();
		}
		Context app_context = getContext().getApplicationContext();
		mToastHintZoom = Toast.makeText(app_context, R.string.lyricart_hint_zoom, Toast.LENGTH_LONG);
		mToastHintZoom.show();
	}

	///////////////////////////////////////////////
	// Text Drag-and-Drop API

	private boolean isDragActive() {
		return mDragInfo != null && mDragInfo.mActive;
	}

	/**
	 * A redraw is needed only when a drag was active, since an inactive drag draws nothing
	 * different.
	 */
	private void stopDrag() {
		boolean need_reset = isDragActive();
		mDragInfo = null;
		if (need_reset) {
			invalidate();
		}
	}

	///////////////////////////////////////////////
	// Image Pan API

	public void setOwner(Owner owner) {
		mOwner = owner;
	}

	private void resetImageLayout() {
		stopPan();
		requestLayout();
		invalidate();
	}

	private void stopPan() {
		mPanInfo = null;
	}

	/**
	 * Panning needs an image, a point inside the square, and a crop range that is non-zero on some
	 * axis, i.e. a scaled image whose size differs from the square; otherwise any earlier pan is
	 * dropped.
	 */
	private boolean tryStartPan(int x, int y) {
		boolean out = false;
		if (isLayoutValid() && mImage != null &&
				(mImageCropOriginScreenRange.width() > 0 || mImageCropOriginScreenRange.height() > 0) &&
				mRectLayout.contains(x, y)) {
			out = true;
			mPanInfo = new PanInfo(x, y);
		}
		if (!out) {
			stopPan();
		}
		return out;
	}

	///////////////////////////////////////////////
	// Text Zoom API

	private void stopTextZoom() {
		mTextZoomInfo = null;
	}

	private boolean isTextZoomActive() {
		return mTextZoomInfo != null;
	}

	/**
	 * With a selected line the zoom starts from that line's own size, or the shared size if it has
	 * none; with no selection the shared size is zoomed. Drag, pan and the pending reset are
	 * cancelled so the gesture owns the touch stream.
	 */
	private boolean tryStartTextZoom(MotionEvent event) {
		boolean out = false;
		if (isLayoutTextValid() && mLines.size() > 0 && event.getPointerCount() >= 2) {
			out = true;

			stopDrag();
			stopPan();
			unscheduleResetSelection();

			TextLine line = null;
			int textSize = mPaintLine.getTextSizeBase();
			if (isLineSelected()) {
				line = mLines.get(mSelectedIndex);
				if (line.mTextSize > 0) {
					textSize = line.mTextSize;
				}
			}
			mTextZoomInfo = new TextZoom(line, textSize, event);
		}
		if (!out) {
			stopTextZoom();
		}

		Log.d("ComposerView::tryStartTextZoom: ok="+out);
		return out;
	}

	/**
	 * Zooming the shared size goes through setTextSize with noZoomCheck, whose relayout would
	 * otherwise end this zoom; a single line is re-laid out on its own and the button follows it.
	 */
	private void trackTextZoom(MotionEvent event) {
		int size = mTextZoomInfo.zoom(event);
		if (mTextZoomInfo.mLine == null) {
			if (setTextSize(size, true) && mOwner != null) {
				mOwner.onTextSizeChanged();
			}
		} else {
			if (mTextZoomInfo.mLine.setTextSize(size)) {
				if (isLayoutTextValid()) {
					// recalculate text_size for given line and invoke re-layout
					float scale = calcScale();
					mPaintLine.setTextSizeScale(scale);
					mPaintLine.calcTextSizeEffective();
					mTextZoomInfo.mLine.calcLayout(mRectText.width(), mPaintLine);
					mTextZoomInfo.mLine.calcRect(mRectLayout);
					showLineUi();
					invalidate();
				}
				if (mOwner != null) {
					mOwner.onLinesChanged();
				}
			}
		}
	}

	///////////////////////////////////////////////
	// implementation specific

	public boolean isBackgroundOperationInProgress() {
		return mRenderer.isRenderingInProgress();
	}

	/**
	 * Notifications are sent only while attached and with an Owner set.
	 */
	private void notifyBackgroundOperationStateChanged() {
		if (mAttachedToWindow && mOwner != null) {
			mOwner.onBackhroundOperationStateChanged();
		}
	}
}
