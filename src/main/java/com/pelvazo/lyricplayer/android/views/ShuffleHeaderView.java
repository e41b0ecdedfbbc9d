/*
 * Builds a one- or two-line header row with text, an optional indicator and optional album art,
 * sized like a list item. The constructor picks the layout by line count, resolves a row height
 * from the theme and caches the inflated views. The setters then change text, visibility and
 * styling on those cached views.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;

public class ShuffleHeaderView extends RelativeLayout {
	private TextView mTxt1;
	private TextView mTxt2;
	private AlbumView mAlbumArt;

	public ShuffleHeaderView(Context context, int lines, boolean selectable) {
		super(context);
		// Only 1 and 2 are accepted: 1 inflates the single-line layout, 2 the two-line one, and
		// any other value throws before anything is inflated.
		if (lines == 1 || lines == 2) {
			if (lines == 1)
				LayoutInflater.from(context)
						.inflate(R.layout.shuffle_header, this, true);
			else
				LayoutInflater.from(context).inflate(R.layout.shuffle_header2,
						this, true);
		} else {
			throw new IllegalArgumentException("Lines must be 1 or 2");
		}

		// Fallback height in pixels, kept when the theme attribute below does not resolve. A
		// resolved dimension is converted to pixels with the display metrics and truncated to int.
		int height = 60;
		TypedValue tv = new TypedValue();
		if (selectable) {
			// add padding for the selector
			setPadding(9, 0, 0, 0);
			if (context.getTheme().resolveAttribute(
					R.attr.listPreferredHeight, tv, true)) {
				height = (int) tv.getDimension(context.getResources()
						.getDisplayMetrics());
			}
		} else {
			setPadding(0, 0, 0, 0);
			if (context.getTheme().resolveAttribute(
					R.attr.albumThumbSize, tv, true)) {
				height = (int) tv.getDimension(context.getResources()
						.getDisplayMetrics());
			}
		}

		// AbsListView layout params are the kind a list expects of its child views, so the header
		// can be placed straight into a list.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);
		setLayoutParams(lp);
		setGravity(Gravity.CENTER_VERTICAL);
		mTxt1 = (TextView) findViewById(R.id.text1);
		mTxt2 = (TextView) findViewById(R.id.text2);
		mAlbumArt = (AlbumView) findViewById(R.id.albumcover);
	}

	public void setText(int s) {
		setText(this.getContext().getString(s));
	}

	public void setText(String txt) {
		mTxt1.setText(txt);
	}

	public void setShowIndicator(boolean show) {
		findViewById(R.id.img_indicator).setVisibility(
				show ? View.VISIBLE : View.GONE);
	}

	public void setShowAlbumArt(boolean show) {
		// Uses the same 9-pixel left padding as a selectable header when the art is shown, and
		// none when it is hidden.
		setPadding(show ? 9 : 0, 0, 0, 0);
		mAlbumArt.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setAlbumArt(Song s) {
		mAlbumArt.setSong(s);
	}

	public void setGradientBackground(boolean grad) {
		if (grad) {
			setBackgroundResource(R.drawable.list_header_gradient);
			mTxt1.setTextAppearance(getContext(), R.style.listHeaderTextMajorBold);
			// The second text view is styled only when the inflated layout contains it.
			if (mTxt2 != null)
				mTxt2.setTextAppearance(getContext(), R.style.listHeaderTextMinor);
		} else {
			setBackgroundDrawable(null);
			mTxt1.setTextAppearance(getContext(), R.style.textMajorBold);
			if (mTxt2 != null)
				mTxt2.setTextAppearance(getContext(), R.style.textMinor);
		}
	}

	public void setText2(String txt) {
		mTxt2.setText(txt);
	}

	public void setText2(int s) {
		setText2(this.getContext().getString(s));

	}
}
