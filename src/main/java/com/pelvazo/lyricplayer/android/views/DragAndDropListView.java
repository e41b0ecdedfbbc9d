/*
 * Fills in the hooks of AbsDragAndDropListView. A row can be dragged only when the touch lies left
 * of the right edge of its img_handle child. The floating copy is pinned at x = 30 with its own
 * background and padding. The drop position is marked by a 20-pixel band drawn with the theme's
 * bg_lyric_selected drawable. The resource id is resolved at construction, while the drawable is
 * loaded on attach and dropped on detach.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.pelvazo.common.view.AbsDragAndDropListView;
import com.pelvazo.lyricplayer.library.R;

/**
 * Drag-and-drop list that uses the img_handle child as drag handle and draws
 * the selected-lyric background as the drop pointer.
 */
public class DragAndDropListView extends AbsDragAndDropListView {


	private Drawable mPointerDrawable = null;

	private int mBgLyricSelectedResId;

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.bg_lyric_selected});
		// If the theme does not define bg_lyric_selected, default_bg_lyric_selected is used
		// instead.
		mBgLyricSelectedResId = a.getResourceId(0, R.drawable.default_bg_lyric_selected);
		a.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();


		mPointerDrawable = getResources().getDrawable(mBgLyricSelectedResId);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();


		// The drawable's callback is cleared before the field is nulled, so drawPointer skips
		// drawing while the view is detached.
		mPointerDrawable.setCallback(null);
		mPointerDrawable = null;
	}

	@Override
	protected boolean hitTestDragHandle(View item, int x, int y) {
		View dragHandle = item.findViewById(R.id.img_handle);
		// Rows with no img_handle child can never start a drag.
		return (dragHandle != null && x < dragHandle.getRight());
	}

	@Override
	protected void setupDragView(WindowManager.LayoutParams windowParams, View item) {
		windowParams.x = 30;
		item.setBackgroundResource(R.drawable.bg_drag_drop_list_item);
		item.setPadding(5, 5, 5, 5);
	}

	@Override
	protected void adjustWindowParams(WindowManager.LayoutParams windowParams, int x, int y) {
		super.adjustWindowParams(windowParams, x, y);

		// The base class's adjustment runs first, then x is forced back to 30, so the dragged copy
		// keeps the same horizontal position it got in setupDragView.
		windowParams.x = 30;
	}

	@Override
	protected void drawPointer(Canvas canvas, int y) {
		if (mPointerDrawable != null) {
			// The band is centered on y and spans the full width; for y = 200 it covers rows 190
			// to 210.
			mPointerDrawable.setBounds(0, y-10, getWidth(), y+10);
			mPointerDrawable.draw(canvas);
		}
	}
}
