/*
 * Small popup that shows comment, fan and like counts and is pointed at a pivot view. update fills
 * in the counts and shows the popup only when at least one count is positive. show stores the
 * pivot and requests a layout, and onLayout then moves the popup above the pivot.
 */
package com.pelvazo.lyricplayer.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.lyricplayer.android.R;

import java.lang.ref.WeakReference;

public class DashboardNotificationView extends LinearLayout {
	/**
	 * Weak, so the popup never keeps the pivot view alive; when the reference is cleared,
	 * positioning is skipped.
	 */
	private WeakReference<View> mPivotRef = new WeakReference<View>(null);

	public DashboardNotificationView(Context context) {
		super(context);
		init(context);
	}

	public DashboardNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// Hidden until counts are set
		hide();

		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		View popup = factory.inflate(R.layout.dashboard_notification_popup, root, false);
		addView(popup);
	}

	public void update(View pivot, int comment, int fan, int like) {
		if (setCounts(comment, fan, like)) {
			show(pivot);
		} else {
			hide();
		}
	}

	public void show(View pivot) {
		mPivotRef = new WeakReference<View>(pivot);
		requestLayout();
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		final View pivot = mPivotRef.get();

		final View popup = findViewById(R.id.popup);
		// Positioning needs both views and an Activity context for the window's visible frame;
		// otherwise the layout done by super is kept.
		if (null == pivot || null == popup || !(getContext() instanceof Activity)) {
			return;
		}
		Rect rect = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		int pos[] = new int[2];
		pivot.getLocationOnScreen(pos);

		// delta1 is a horizontal offset, and delta2 is a vertical offset of 20 in portrait and -15
		// otherwise; both are passed through getScaledPixels.
		int delta1 = AndroidUtils.getScaledPixels(getContext(), 24);
		int delta2 = AndroidUtils.getScaledPixels(getContext(), getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 20 : -15);

		// Place the popup so its arrow points at the centre of the pivot view
		int x = pos[0] - rect.left + pivot.getWidth() / 2 - delta1;
		// Example: with the pivot at screen position (100, 300), the visible frame starting at (0,
		// 50), a 40x40 pivot and an 80-high popup, x = 120 - delta1 and y = 190 - delta2, so the
		// popup's bottom lands delta2 above the pivot's centre.
		int y = pos[1] - rect.top + pivot.getHeight() / 2 - popup.getHeight() - delta2;

		popup.layout(x, y, x + popup.getWidth(), y + popup.getHeight());
	}

	public boolean setCounts(int comment, int fan, int like) {
		((TextView) findViewById(R.id.text_comment)).setText(String.valueOf(comment));
		((TextView) findViewById(R.id.text_fan)).setText(String.valueOf(fan));
		((TextView) findViewById(R.id.text_like)).setText(String.valueOf(like));

		// A group is hidden when its count is zero or negative, but its text is still updated.
		findViewById(R.id.group_comment).setVisibility(comment > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.group_fan).setVisibility(fan > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.group_like).setVisibility(like > 0 ? View.VISIBLE : View.GONE);

		// This result is what update uses to choose between show and hide.
		return comment > 0 || fan > 0 || like > 0;
	}
}
